package com.cyvazo.sdk.common.storage.extensions

import java.io.File

/**
 * Creates the missing parent directories and the empty file, and returns the file.
 */
fun File.createNewFileOnPath(): File {
    // Both return values are ignored; an existing file is kept and not truncated.
    parentFile?.mkdirs()
    createNewFile()
    return this
}
