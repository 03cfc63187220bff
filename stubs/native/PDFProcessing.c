/*
 * A stand-in for the native PDF library "PDFProcessing", written for this project: the real
 * library can't be had here. This thin JNI layer only hands every native method that
 * com.eldator.document.Document declares on to the static method of the same name in the Java
 * class com.eldator.document.pdfprocessing.PDFProcessing (stubs/java), which does the work with
 * Apache PDFBox. FindClass resolves through the class loader of Document, the class whose native
 * method is running. A Java exception, if one is thrown, stays pending and reaches the caller.
 */
#include <jni.h>

#define STANDIN_CLASS "com/eldator/document/pdfprocessing/PDFProcessing"

/* Looks up the static method; on failure a Java exception is pending and NULL is returned. */
static jmethodID standin(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
  *cls = (*env)->FindClass(env, STANDIN_CLASS);
  if (*cls == NULL)
    return NULL;
  return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* The error code Document knows as s_PDFProcessingErrorCode_Error. */
#define ERROR_CODE ((jint) 0x80000000)

#define CALL_INT(name, sig, ...)                                              \
  jclass cls;                                                                 \
  jmethodID mid = standin(env, &cls, name, sig);                              \
  if (mid == NULL)                                                            \
    return ERROR_CODE;                                                        \
  return (*env)->CallStaticIntMethod(env, cls, mid, __VA_ARGS__);

#define CALL_VOID(name, sig, ...)                                             \
  jclass cls;                                                                 \
  jmethodID mid = standin(env, &cls, name, sig);                              \
  if (mid != NULL)                                                            \
    (*env)->CallStaticVoidMethod(env, cls, mid, __VA_ARGS__);

JNIEXPORT void JNICALL Java_com_eldator_document_Document_jniInitializeLibrary(
    JNIEnv *env, jclass caller, jstring tmpPath)
{
  CALL_VOID("jniInitializeLibrary", "(Ljava/lang/String;)V", tmpPath)
}

JNIEXPORT void JNICALL Java_com_eldator_document_Document_jniReleaseLibrary(
    JNIEnv *env, jclass caller)
{
  jclass cls;
  jmethodID mid = standin(env, &cls, "jniReleaseLibrary", "()V");
  if (mid != NULL)
    (*env)->CallStaticVoidMethod(env, cls, mid);
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniOpenFile(
    JNIEnv *env, jclass caller, jstring pdfPath, jstring password)
{
  CALL_INT("jniOpenFile", "(Ljava/lang/String;Ljava/lang/String;)I", pdfPath, password)
}

JNIEXPORT void JNICALL Java_com_eldator_document_Document_jniCloseFile(
    JNIEnv *env, jclass caller, jint handle)
{
  CALL_VOID("jniCloseFile", "(I)V", handle)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniGetNumPages(
    JNIEnv *env, jclass caller, jint handle)
{
  CALL_INT("jniGetNumPages", "(I)I", handle)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniGetPageSize(
    JNIEnv *env, jclass caller, jint handle, jint pageIndex, jfloatArray sizeOut)
{
  CALL_INT("jniGetPageSize", "(II[F)I", handle, pageIndex, sizeOut)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniDrawPagePatch(
    JNIEnv *env, jclass caller, jint handle, jint pageIndex, jobject bitmap,
    jint pageW, jint pageH, jint x0, jint y0, jint x1, jint y1)
{
  CALL_INT("jniDrawPagePatch", "(IILandroid/graphics/Bitmap;IIIIII)I",
           handle, pageIndex, bitmap, pageW, pageH, x0, y0, x1, y1)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniLoadPage(
    JNIEnv *env, jclass caller, jint handle, jint pageIndex)
{
  CALL_INT("jniLoadPage", "(II)I", handle, pageIndex)
}

JNIEXPORT void JNICALL Java_com_eldator_document_Document_jniDumpPagesOutOfRange(
    JNIEnv *env, jclass caller, jint handle, jint first, jint count, jint maxCached)
{
  CALL_VOID("jniDumpPagesOutOfRange", "(IIII)V", handle, first, count, maxCached)
}

JNIEXPORT jintArray JNICALL Java_com_eldator_document_Document_jniGetTextOnPage(
    JNIEnv *env, jclass caller, jint handle, jint pageIndex)
{
  jclass cls;
  jmethodID mid = standin(env, &cls, "jniGetTextOnPage", "(II)[I");
  if (mid == NULL)
    return NULL;
  return (jintArray) (*env)->CallStaticObjectMethod(env, cls, mid, handle, pageIndex);
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniGeneratePNG(
    JNIEnv *env, jclass caller, jint handle, jint pageIndex, jfloat scale, jstring path)
{
  CALL_INT("jniGeneratePNG", "(IIFLjava/lang/String;)I", handle, pageIndex, (jdouble) scale, path)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniImportAnnotations(
    JNIEnv *env, jclass caller, jstring pdfPath, jstring dbPath, jstring password,
    jint mainThreadFlag, jintArray permissionsOut)
{
  CALL_INT("jniImportAnnotations", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I[I)I",
           pdfPath, dbPath, password, mainThreadFlag, permissionsOut)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniImportOutlineAndBookmarks(
    JNIEnv *env, jclass caller, jstring pdfPath, jstring dbPath, jstring password,
    jint mainThreadFlag, jintArray permissionsOut)
{
  CALL_INT("jniImportOutlineAndBookmarks", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I[I)I",
           pdfPath, dbPath, password, mainThreadFlag, permissionsOut)
}

JNIEXPORT jint JNICALL Java_com_eldator_document_Document_jniWritebackAnnotations(
    JNIEnv *env, jclass caller, jstring dbPath, jstring pdfPath, jstring password,
    jint mainThreadFlag)
{
  CALL_INT("jniWritebackAnnotations", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I",
           dbPath, pdfPath, password, mainThreadFlag)
}
