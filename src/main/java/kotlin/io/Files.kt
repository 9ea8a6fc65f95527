package kotlin.io

import com.ironsource.o7_2
import java.io.File

// Child directory "webviewCache" of this directory
fun File.d(): File = resolve("webviewCache")
// Writes the text into this file, replacing its content
fun File.f(s: String) { writeText(s) }
// Reads the whole file as text
fun File.c(): String = readText()
// Reads the file line by line
fun File.b(): List<String> = readLines()
// Walks the file tree starting at this file
fun File.e(): FileTreeWalk = walk()
// Copies this file to the target, overwriting an existing one
fun o7_2.a(target: File) { copyTo(target, overwrite = true) }
