/*
 * Renders a visitor badge into a PDF whose page size comes from the visitor type's badge template
 * in millimetres. create opens a page marked as rotated, optionally draws a stretched background
 * image, then walks the template items in order. Text items take their value from the type name, a
 * visitor field value, the host, the location, static text or the current date, and are fitted to
 * the item width. Photo items place the visitor photo, and QR items render a code to qrCodeFile
 * and embed it. Item positions are millimetres from the top-left, converted to points and flipped
 * by badgeCreationCorrectY into PDF's bottom-left origin; on failure the partial PDF is deleted
 * and the exception rethrown.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.MediaItemView;
import com.elrino.brightbooking.display.common.VisitorBadgeItem;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDevice;
import com.elrino.brightbooking.display.common.VisitorConfigurationViewDeviceLanguage;
import com.elrino.brightbooking.display.common.VisitorFieldValue;
import com.elrino.brightbooking.display.common.VisitorHost;
import com.elrino.brightbooking.display.common.VisitorTypeViewDevice;
import com.elrino.brightbooking.display.common.VisitorViewBadge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VisitorRegistrationBadgeCreation {

    /**
     * When true, a red outline is stroked around each text, photo and QR item's box to check
     * placement on a printed badge.
     */
    private static boolean badgeGenerationHelpLines = false;

    // Points per millimeter
    private static final float MILLIMETER_TO_POINTS = 2.8346457F;

    // Estimated line height relative to the font size
    private static final float HEIGHT_ESTIMATION = 1.2F;

    // Estimated base line offset relative to the font size
    private static final float BASE_LINE_ESTIMATION = 1.0F;

    /**
     * The Languages map is looked up with deviceLanguageKey; visitorHost and
     * visitorPhotoMediaItemView may be null, in which case host text and the photo are skipped.
     */
    public static void create(
        DeviceHeartbeatResult deviceHeartbeatResult,
        File pdfFile,
        File qrCodeFile,
        VisitorConfigurationViewDevice visitorConfigurationViewDevice,
        String deviceLanguageKey,
        VisitorTypeViewDevice visitorTypeViewDevice,
        VisitorViewBadge visitorViewBadge,
        VisitorHost visitorHost,
        MediaItemView visitorPhotoMediaItemView
    ) throws Exception {

        // Used only by the date and date-time text items, for their format patterns.
        VisitorConfigurationViewDeviceLanguage visitorConfigurationViewDeviceLanguage = visitorConfigurationViewDevice.Languages.get(deviceLanguageKey);

        // Convert mm to pt
        int badgeWidthPt = (int) (visitorTypeViewDevice.BadgePrintBadge.WidthInMM * MILLIMETER_TO_POINTS);
        // The casts truncate, e.g. a 54 mm width gives 54 × 2.8346457 = 153.07, so 153 points.
        int badgeHeightPt = (int) (visitorTypeViewDevice.BadgePrintBadge.HeightInMM * MILLIMETER_TO_POINTS);

        // Page size in whole points, which sets the page height later used to flip item Y
        // positions.
        Rectangle badgePageSize = new Rectangle(badgeWidthPt, badgeHeightPt);
        Document document = new Document(badgePageSize);
        // The stream is opened before the try, so it is only closed by the catch path when
        // something after this line fails.
        FileOutputStream pdfOutputStream = new FileOutputStream(pdfFile);
        try {
        PdfWriter pdfWriter = PdfWriter.getInstance(document, pdfOutputStream);
        // Set rotation
        pdfWriter.addPageDictEntry(PdfName.ROTATE, new PdfNumber(180));
        document.open();
        PdfContentByte cb = pdfWriter.getDirectContent();

        // Check if background image exists
        if (visitorTypeViewDevice.BadgePrintBadge.BackgroundImageId != null) {

            // Load in image
            Image image = Image.getInstance(visitorTypeViewDevice.BadgePrintBadge.BackgroundImage.DownloadUrl);
            // Stretched to exactly the page size, so the aspect ratio is not kept; drawn first so
            // items appear above it.
            image.scaleAbsolute(badgeWidthPt, badgeHeightPt);
            image.setAbsolutePosition(0f, 0f);
            document.add(image);
        }

        // Loop through all defined badge items and draw the fields on the pdf canvas
        for (VisitorBadgeItem visitorBadgeItem : visitorTypeViewDevice.BadgePrintBadge.Items) {

            cb.moveTo(0, 0);
            // Paired with restoreState at the end of the loop, so fill and stroke colours set by
            // one item do not leak into the next.
            cb.saveState();

            // Items are drawn in list order, so later items are painted over earlier ones.
            switch (VisitorBadgeItem.VisitorBadgeItemType.fromInteger(visitorBadgeItem.Type)) {

                case Text:

                    String printValue = null;

                    switch (VisitorBadgeItem.VisitorBadgeItemTypeTextType.fromInteger(visitorBadgeItem.TypeTextType)) {

                        case Type:

                            // The type name's translation for the device language, or an empty
                            // string, which leaves the item unprinted.
                            printValue = findTranslation(deviceLanguageKey, visitorTypeViewDevice.Name);
                            break;
                        case InputField:

                            // Find field value entry
                            for (VisitorFieldValue visitorFieldValue : visitorViewBadge.Values) {

                                // Found field value id
                                if (visitorBadgeItem.TypeTextTypeInputFieldId.equals(visitorFieldValue.Id)) {

                                    // Set print value
                                    printValue = visitorFieldValue.Value;
                                    break;
                                }
                            }
                            break;

                        case Host:

                            // Without a host the value stays null and the item is skipped.
                            if (visitorHost != null) {

                                printValue = visitorHost.Name;
                            }
                            break;

                        case Location:

                            printValue = deviceHeartbeatResult.LocationName;
                            break;

                        case Static:

                            printValue = visitorBadgeItem.TypeTextTypeStaticValue;
                            break;

                        case CurrentDate:

                            // The pattern comes from the selected language; SimpleDateFormat uses
                            // the device's default time zone and locale.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(visitorConfigurationViewDeviceLanguage.FormatDate);
                            printValue = dateFormat.format(new Date());
                            break;

                        case CurrentDateTime:

                            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(visitorConfigurationViewDeviceLanguage.FormatDateTime);
                            printValue = dateTimeFormat.format(new Date());
                            break;
                    }

                    // Should print value is valid
                    if (printValue != null && !printValue.equals("")) {

                        // Default font for families that have no case below; the style switch then
                        // appends a suffix to this name.
                        String fontPath = "Helvetica";
                        switch (VisitorBadgeItem.VisitorBadgeItemTypeTextFontFamily.fromInteger(visitorBadgeItem.TypeTextFontFamily)) {

                            case Calibri:
                                // An asset path prefix for the bundled font file, rewritten into a
                                // .ttf file name below.
                                fontPath = "assets/fonts/font_file_carlito";
                                break;
                            case Courier:
                                fontPath = "Courier";
                                break;
                        }

                        switch (VisitorBadgeItem.VisitorBadgeItemTypeTextFontStyle.fromInteger(visitorBadgeItem.TypeTextFontStyle)) {

                            case Bold:
                                // Appending these suffixes gives built-in font names such as
                                // Helvetica-Bold or Courier-BoldOblique.
                                fontPath = fontPath.concat("-Bold");
                                break;
                            case Italic:
                                fontPath = fontPath.concat("-Oblique");
                                break;
                            case BoldItalic:
                                fontPath = fontPath.concat("-BoldOblique");
                                break;
                        }

                        // Custom fonts included that needs the correct convert
                        if (fontPath.contains("assets/fonts/font_file_")) {

                            // Extract font name from chained string parts
                            String fontName = fontPath.replace("-", "_").toLowerCase();

                            // Chain font ending
                            fontName += ".ttf";

                            // Link path to file
                            fontPath = fontName;
                        }

                        // For the custom font, "assets/fonts/font_file_carlito" with Bold becomes
                        // "assets/fonts/font_file_carlito_bold.ttf" after replacing hyphens and
                        // lowercasing; the others are standard built-in PDF font names.
                        BaseFont bf = BaseFont.createFont(fontPath, BaseFont.WINANSI, BaseFont.EMBEDDED);

                        // Set alignment system, so the position of the printed string/text is placed correctly on the coordinates
                        int alignmentSystem = 0;

                        // Alignment text
                        float alignmentOffsetX = 0;
                        // The 0, 1 and 2 values match iText's left, centre and right alignment,
                        // and the offset moves the anchor x to the middle or right edge of the
                        // item box.
                        switch (VisitorBadgeItem.VisitorBadgeItemTypeTextAlignment.fromInteger(visitorBadgeItem.TypeTextAlignment)) {

                            case Left:

                                // All ready defined above
                                break;
                            case Center:

                                // Center text defined by width in mm
                                alignmentOffsetX = visitorBadgeItem.TypeTextWidth * MILLIMETER_TO_POINTS / 2;

                                // Change alignment system
                                alignmentSystem = 1;
                                break;
                            case Right:

                                alignmentSystem = 2;
                                // Right alignment anchors the text at the far edge of the box, the
                                // full width in points from X.
                                alignmentOffsetX = visitorBadgeItem.TypeTextWidth * MILLIMETER_TO_POINTS;
                                break;
                        }

                        if (VisitorRegistrationBadgeCreation.badgeGenerationHelpLines) {

                            // Draw rectangle first to see text position
                            BaseColor red = BaseColor.RED;

                            cb.setColorStroke(red);
                            // The box height is the font size, read as millimetres and converted
                            // to points, times the 1.2 line height estimate.
                            cb.rectangle(visitorBadgeItem.X * MILLIMETER_TO_POINTS,
                                    badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), (visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS) * HEIGHT_ESTIMATION),
                                    (visitorBadgeItem.TypeTextWidth * MILLIMETER_TO_POINTS),
                                    (visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS) * HEIGHT_ESTIMATION);
                            cb.stroke();
                        }

                        // Calculated text width is more than allowed text width
                        float allowedTextWidth = visitorBadgeItem.TypeTextWidth * MILLIMETER_TO_POINTS;
                        // The font size is also stored in millimetres and converted to points
                        // before measuring.
                        float calculatedTextWidth = bf.getWidthPoint(printValue.trim(), visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS);

                        boolean printValueTruncated = false;
                        // The loop drops one trailing character at a time and trims; an empty
                        // string measures zero width, which ends the loop for any non-negative
                        // width.
                        if (calculatedTextWidth > allowedTextWidth) {

                            // Set flag (used later)
                            printValueTruncated = true;

                            // Remove single characters until it fits
                            while (calculatedTextWidth > allowedTextWidth) {

                                // Remove last character
                                String truncatedString = printValue.substring(0, printValue.length() - 1).trim();

                                // Set as new value
                                printValue = truncatedString;

                                // Calculate again
                                calculatedTextWidth = bf.getWidthPoint(printValue, visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS);
                            }
                        }

                        // Add a small text string that the user knows that the field is truncated
                        if (printValueTruncated && printValue.length() > 1) {

                            // Remove last character
                            String truncatedString = printValue.substring(0, printValue.length() - 1).trim();

                            // Set as new value
                            printValue = truncatedString + "..";
                        }

                        // Start text
                        cb.beginText();
                        cb.setFontAndSize(bf, visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS);
                        // Color.parseColor takes a hex string such as #RRGGBB; a value it rejects
                        // throws, failing the whole badge through the catch block.
                        cb.setColorFill(new BaseColor(Color.parseColor(visitorBadgeItem.TypeTextFontColor)));

                        // Print text
                        cb.showTextAligned(
                                alignmentSystem,
                                printValue,
                                (visitorBadgeItem.X * MILLIMETER_TO_POINTS) + alignmentOffsetX,
                                badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), (visitorBadgeItem.TypeTextFontSize * MILLIMETER_TO_POINTS) * BASE_LINE_ESTIMATION),
                                0
                        );

                        // Stop text
                        cb.endText();
                    }
                    break;
                // The photo is a square whose side is TypePhotoSize millimetres converted to whole
                // points.
                case Photo:

                    // Convert mm to pt
                    int imageSize = (int) (visitorBadgeItem.TypePhotoSize * MILLIMETER_TO_POINTS);

                    if (VisitorRegistrationBadgeCreation.badgeGenerationHelpLines) {

                        // Draw rectangle first to see image position
                        BaseColor red = BaseColor.RED;

                        cb.setColorStroke(red);
                        // The outline uses the same flipped Y as the image, so it marks exactly
                        // where the photo lands.
                        cb.rectangle((visitorBadgeItem.X * MILLIMETER_TO_POINTS), badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), imageSize), imageSize, imageSize);
                        cb.stroke();
                    }

                    // Without a photo the item is skipped, though the help outline is still drawn
                    // when enabled.
                    if (visitorPhotoMediaItemView != null) {

                        // Load in image
                        Image image = Image.getInstance(visitorPhotoMediaItemView.DownloadUrl);
                        // The photo is stretched to the square, so its aspect ratio is not kept.
                        image.scaleAbsolute(imageSize, imageSize);
                        image.setAbsolutePosition((visitorBadgeItem.X * MILLIMETER_TO_POINTS), badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), imageSize));
                        document.add(image);
                    }
                    break;
                // The QR code is drawn at four times its point size in pixels, e.g. 20 mm is 56
                // points and gives a 224 pixel bitmap, then scaled down to 56 points in the PDF.
                case QrCode:

                    // Convert mm to pt
                    int qrCodeImageSize = (int) (visitorBadgeItem.TypeQrCodeSize * MILLIMETER_TO_POINTS);

                    // Show debug rectangles?
                    if (VisitorRegistrationBadgeCreation.badgeGenerationHelpLines) {

                        // Draw rectangle first to see image position
                        BaseColor red = BaseColor.RED;

                        cb.setColorStroke(red);
                        cb.rectangle((visitorBadgeItem.X * MILLIMETER_TO_POINTS), badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), qrCodeImageSize), qrCodeImageSize, qrCodeImageSize);
                        cb.stroke();
                    }

                    // Optical image multiplier for better quality
                    int bitmapSize = qrCodeImageSize * 4;

                    // Generate QR Code
                    QRCodeWriter writer = new QRCodeWriter();

                    // Level L is the lowest error correction, giving the fewest modules for a
                    // given text; the margin hint sets a quiet zone of one module.
                    Map<EncodeHintType, Object> hints = new HashMap<>();
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                    hints.put(EncodeHintType.MARGIN, 1);

                    // Generate qr code
                    BitMatrix bitMatrix = writer.encode(ViewVisitorRegistrationActivity.qrCodePrefixVisitor + visitorViewBadge.QrCodeId.toString(), BarcodeFormat.QR_CODE, bitmapSize, bitmapSize, hints);

                    // Create bitmap
                    Bitmap imageBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.RGB_565);

                    // Set pixels
                    for (int x = 0; x < bitmapSize; x++) {

                        // Each set matrix cell becomes a black pixel and each clear cell a white
                        // one.
                        for (int y = 0; y < bitmapSize; y++) {

                            // Set pixel color depending black or white
                            imageBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    // Compress qr code bitmap to file
                    try (FileOutputStream qrCodeOutputStream = new FileOutputStream(qrCodeFile)) {
                        // PNG is lossless, so the quality argument has no effect on the stored
                        // image.
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, qrCodeOutputStream);
                    }

                    // Destroy bitmap object
                    imageBitmap.recycle();

                    // Load in image
                    Image qrCodeImage = Image.getInstance(qrCodeFile.toString());
                    // qrCodeFile is overwritten for every QR item, and each image is read back
                    // right after it is written.
                    qrCodeImage.scaleAbsolute(qrCodeImageSize, qrCodeImageSize);
                    qrCodeImage.setAbsolutePosition((visitorBadgeItem.X * MILLIMETER_TO_POINTS), badgeCreationCorrectY(badgeHeightPt, (visitorBadgeItem.Y * MILLIMETER_TO_POINTS), qrCodeImageSize));
                    document.add(qrCodeImage);
                    break;
            }

            // Restores the state saved at the top of this loop pass before the next item.
            cb.restoreState();
        }

        // Close objects
        document.close();
        // The document is closed first, which finishes the PDF content before the writer is
        // closed.
        pdfWriter.close();
        } catch (Exception e) {
            // Errors while closing are swallowed so the exception that caused the failure is the
            // one rethrown.
            try {
                document.close();
            } catch (Exception closeException) {
                // The original exception is rethrown below
            }
            try {
                // The stream is also closed directly, so the file handle is released before the
                // partial PDF is deleted.
                pdfOutputStream.close();
            } catch (Exception closeException) {
                // The original exception is rethrown below
            }
            // The result of delete is ignored; callers only learn of the failure through the
            // rethrown exception.
            pdfFile.delete();
            throw e;
        }
    }

    /**
     * Returns the translation for the selected language, or an empty string when it has none.
     */
    private static String findTranslation(String selectedLanguage, HashMap<String, String> translations) {

        // Translation for the selected language
        String translation = translations.get(selectedLanguage);

        // Empty string as fallback value
        return translation == null ? "" : translation;
    }

    /**
     * Converts a top-left based Y into PDF's bottom-left origin: with a 153 point page, Y = 28.35
     * and a 14.17 point element, the element's bottom edge is at 153 − 28.35 − 14.17 = 110.48.
     */
    private static float badgeCreationCorrectY(float pageHeightInPt, float itemYInPt, float elementHeightInPt) {

        return pageHeightInPt - itemYInPt - elementHeightInPt;
    }
}
