/*
 * Holds the file extension used for a video upload.
 */
package dk.beldelin.app.model.dto.addedit;

@SuppressWarnings("CanBeFinal")
public class VideoUploadInfo {
    public String fileExtension;

    public VideoUploadInfo(int videoId, String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
