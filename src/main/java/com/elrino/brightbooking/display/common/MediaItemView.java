/*
 * Describes a media file by UUID, name, MIME type, download URL and nullable byte size.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class MediaItemView
{
    public UUID Id;
    public String FileName;
    public String MimeType;
    public String DownloadUrl;
    public Long SizeInBytes;
}
