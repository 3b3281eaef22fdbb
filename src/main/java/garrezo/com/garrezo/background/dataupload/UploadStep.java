/*
 * Three constants with no fields or methods; their ordinals follow declaration order.
 */
package garrezo.com.garrezo.background.dataupload;

enum UploadStep
{
    BEGIN,
    EXISTING,
    COMPLETED
}
