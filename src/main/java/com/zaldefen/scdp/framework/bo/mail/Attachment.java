package com.zaldefen.scdp.framework.bo.mail;

import org.apache.commons.mail.EmailAttachment;

/**
 * A file sent with a mail: the path of the file on disk and the name shown to the receiver.
 */
public class Attachment {

    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds the commons-email attachment for this file. The library MIME-encodes the name when
     * it attaches the file, so the name is passed as it is.
     */
    public EmailAttachment getAsEmailAttach() {
        EmailAttachment attachment = new EmailAttachment();
        attachment.setPath(path);
        attachment.setName(name);
        attachment.setDisposition(EmailAttachment.ATTACHMENT);
        return attachment;
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
