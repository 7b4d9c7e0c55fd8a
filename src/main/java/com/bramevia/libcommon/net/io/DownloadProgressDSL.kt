/*
 * Collects optional callbacks for a download's stages, each set by its onX function and read back
 * by module code as a nullable property.
 */
package com.bramevia.libcommon.net.io

class DownloadProgressDSL() {
    internal var before: (() -> Unit)? = null
        private set
    internal var start: (() -> Unit)? = null
        private set
    internal var progress: ((progress: Int) -> Unit)? = null
        private set
    internal var finish: ((path: String) -> Unit)? = null
        private set
    internal var failure: ((message: String) -> Unit)? = null
        private set

    /**
     * Calling a setter again keeps only the last block; a stage never set stays null.
     */
    fun onBefore(block: () -> Unit) {
        before = block
    }

    fun onStart(block: () -> Unit) {
        start = block
    }

    fun onProgress(block: (progress: Int) -> Unit) {
        progress = block
    }

    fun onFinish(block: (path: String) -> Unit) {
        finish = block
    }

    fun onFailure(block: (message: String) -> Unit) {
        failure = block
    }
}
