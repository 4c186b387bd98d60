// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Play services Vision, which
// needs Google Play services and stays out of this build). detect(frame) decodes the barcodes in
// the frame's Bitmap or YUV bytes with zxing core (HybridBinarizer, several codes per image) and
// fills each Barcode: format, raw value and bytes, corner points, the value format, and for a vCard
// (BEGIN:VCARD, parsed with ez-vcard) the contact info: name, organisation, title, phones, e-mails,
// urls, addresses; a mailto:, tel: or http(s) code fills email, phone or url. The items are keyed
// by the raw value's hash code, as a MultiProcessor tracks them. isOperational() is true.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

public final class BarcodeDetector extends Detector<Barcode> {

    private static final int[] VISION_FORMATS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR, Barcode.DATA_MATRIX,
            Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E,
            Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        /**
         * The context is ignored here, while the real Builder keeps it to load the detector
         * through Google Play services.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != Barcode.ALL_FORMATS) {
            List<BarcodeFormat> possible = new ArrayList<>();
            for (int i = 0; i < VISION_FORMATS.length; i++) {
                if ((formats & VISION_FORMATS[i]) != 0) {
                    possible.add(ZXING_FORMATS[i]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(luminance(frame)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        SparseArray<Barcode> barcodes = new SparseArray<>();
        for (Result result : results) {
            Barcode barcode = toBarcode(result);
            barcodes.put(barcode.rawValue.hashCode(), barcode);
        }
        return barcodes;
    }

    private static LuminanceSource luminance(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new RGBLuminanceSource(w, h, pixels);
        }
        int w = frame.getMetadata().getWidth();
        int h = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        buffer.rewind();
        byte[] yuv = new byte[buffer.remaining()];
        buffer.get(yuv);
        return new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false);
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                barcode.format = VISION_FORMATS[i];
            }
        }
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.rawBytes = result.getRawBytes();
        // Corner points here are zxing's result points, not the four corners, clockwise from the
        // top-left, that the real detector gives: a one-dimensional code gives two points on the
        // row it was read from, and a QR code gives its finder pattern centres. So getBoundingBox
        // can cover less than the printed code.
        ResultPoint[] points = result.getResultPoints() != null ? result.getResultPoints() : new ResultPoint[0];
        barcode.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
        }

        String raw = barcode.rawValue;
        String lower = raw.trim().toLowerCase();
        VCard vcard = lower.startsWith("begin:vcard") ? Ezvcard.parse(raw).first() : null;
        if (vcard != null) {
            barcode.valueFormat = Barcode.CONTACT_INFO;
            barcode.contactInfo = contactInfo(vcard);
        } else if (lower.startsWith("mailto:")) {
            barcode.valueFormat = Barcode.EMAIL;
            // Everything after "mailto:" becomes the address, query included, and subject and body
            // stay null, unlike the real detector, which takes subject and body out of the query.
            // For example, "mailto:x?subject=Hi" gives the address "x?subject=Hi" here.
            barcode.email = new Barcode.Email(Barcode.Email.UNKNOWN, raw.trim().substring(7), null, null);
        } else if (lower.startsWith("tel:")) {
            barcode.valueFormat = Barcode.PHONE;
            barcode.phone = new Barcode.Phone(Barcode.Phone.UNKNOWN, raw.trim().substring(4));
        } else if (lower.startsWith("http://") || lower.startsWith("https://")) {
            barcode.valueFormat = Barcode.URL;
            barcode.url = new Barcode.UrlBookmark(null, raw.trim());
        } else {
            // Any value not matched above counts as TEXT in this stub, unlike the real detector,
            // which also gives ISBN, PRODUCT, SMS, WIFI, GEO, CALENDAR_EVENT and DRIVER_LICENSE.
            barcode.valueFormat = Barcode.TEXT;
        }
        return barcode;
    }

    private static Barcode.ContactInfo contactInfo(VCard vcard) {
        Barcode.ContactInfo info = new Barcode.ContactInfo();

        Barcode.PersonName name = new Barcode.PersonName();
        StructuredName n = vcard.getStructuredName();
        if (n != null) {
            name.first = n.getGiven();
            name.last = n.getFamily();
            name.middle = join(n.getAdditionalNames(), " ");
            name.prefix = join(n.getPrefixes(), " ");
            name.suffix = join(n.getSuffixes(), " ");
        }
        FormattedName fn = vcard.getFormattedName();
        if (fn != null) {
            name.formattedName = fn.getValue();
        } else if (n != null) {
            name.formattedName = join(nonEmpty(name.prefix, name.first, name.middle, name.last, name.suffix), " ");
        }
        info.name = name;

        if (vcard.getOrganization() != null) {
            info.organization = join(vcard.getOrganization().getValues(), ";");
        }
        List<Title> titles = vcard.getTitles();
        if (!titles.isEmpty()) {
            info.title = titles.get(0).getValue();
        }

        List<Telephone> tels = vcard.getTelephoneNumbers();
        info.phones = new Barcode.Phone[tels.size()];
        for (int i = 0; i < tels.size(); i++) {
            Telephone tel = tels.get(i);
            String number = tel.getText() != null ? tel.getText()
                    : tel.getUri() != null ? tel.getUri().getNumber() : "";
            List<TelephoneType> types = tel.getTypes();
            int type = types.contains(TelephoneType.FAX) ? Barcode.Phone.FAX
                    : types.contains(TelephoneType.CELL) ? Barcode.Phone.MOBILE
                    : types.contains(TelephoneType.WORK) ? Barcode.Phone.WORK
                    : types.contains(TelephoneType.HOME) ? Barcode.Phone.HOME
                    : Barcode.Phone.UNKNOWN;
            info.phones[i] = new Barcode.Phone(type, number);
        }

        List<Email> emails = vcard.getEmails();
        info.emails = new Barcode.Email[emails.size()];
        for (int i = 0; i < emails.size(); i++) {
            Email email = emails.get(i);
            List<EmailType> types = email.getTypes();
            int type = types.contains(EmailType.WORK) ? Barcode.Email.WORK
                    : types.contains(EmailType.HOME) ? Barcode.Email.HOME
                    : Barcode.Email.UNKNOWN;
            info.emails[i] = new Barcode.Email(type, email.getValue(), null, null);
        }

        List<Url> urls = vcard.getUrls();
        info.urls = new String[urls.size()];
        for (int i = 0; i < urls.size(); i++) {
            info.urls[i] = urls.get(i).getValue();
        }

        List<Address> addresses = vcard.getAddresses();
        info.addresses = new Barcode.Address[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
            Address adr = addresses.get(i);
            List<String> lines = new ArrayList<>();
            addLine(lines, adr.getPoBoxes());
            addLine(lines, adr.getExtendedAddresses());
            addLine(lines, adr.getStreetAddresses());
            addLine(lines, adr.getLocalities());
            addLine(lines, adr.getRegions());
            addLine(lines, adr.getPostalCodes());
            addLine(lines, adr.getCountries());
            if (lines.isEmpty()) {
                lines.add("");
            }
            List<AddressType> types = adr.getTypes();
            int type = types.contains(AddressType.WORK) ? Barcode.Address.WORK
                    : types.contains(AddressType.HOME) ? Barcode.Address.HOME
                    : Barcode.Address.UNKNOWN;
            info.addresses[i] = new Barcode.Address(type, lines.toArray(new String[0]));
        }
        return info;
    }

    /** One address line per non-empty component (the street, the city, …), in the vCard's order. */
    private static void addLine(List<String> lines, List<String> values) {
        String line = join(values, " ");
        if (line != null && !line.trim().isEmpty()) {
            lines.add(line.trim());
        }
    }

    private static List<String> nonEmpty(String... parts) {
        List<String> out = new ArrayList<>();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    private static String join(List<String> values, String separator) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values.get(i) == null ? "" : values.get(i));
        }
        return sb.toString();
    }
}
