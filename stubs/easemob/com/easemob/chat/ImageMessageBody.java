/*
 * Stand-in for the chat SDK's image body (com.easemob.chat.ImageMessageBody); see EMChatManager.java.
 * The sender's body keeps the local file path; sending stores the image in the chat service's file
 * store (ChatFiles) and sets the http remote URL it is served under. A received body has only the
 * remote URL.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {

    private final String localUrl;
    String remoteUrl;
    private final String thumbnailUrl;

    ImageMessageBody(String localUrl, String remoteUrl, String thumbnailUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * The file store keeps no thumbnails, so this is null and viewers load the remote URL.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
