/*
 * Parses one VAST XML string in the constructor and keeps what it finds in plain fields that the
 * getters return. Each lookup uses getElementsByTagName on the root, so a tag is found at any
 * depth in document order. Single-value tags keep their first non-blank text. The constructor
 * throws unless the result has a media file URL, a wrapped tag URL or both, so isWrapper on a
 * built instance tells a wrapper from an inline ad.
 */
package com.draratix.android.sdk.vast;

import com.draratix.android.sdk.api.data.TrackingPixel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What the SDK takes from a VAST tag: the video file, the tracking pixels, the skip offset and
 * duration (milliseconds), the click-through, and for a wrapper the next tag's URL.
 */
public class VastXMLContent {

    private final String key;
    private final String xmlString;
    private String videoURL;
    private String vastTagURI;
    private String clickThrough;
    private int skipOffset;
    private int videoDuration;
    private final List<TrackingPixel> trackingPixels = new ArrayList<>();

    /**
     * @param key the id of the offer the tag belongs to
     * @throws Exception if the XML is no VAST tag with an ad
     */
    VastXMLContent(String key, String xmlString) throws Exception {
        this.key = key;
        this.xmlString = xmlString;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
        Element root = document.getDocumentElement();
        // The root must be named VAST and hold at least one Ad element at any depth; otherwise
        // nothing else is read.
        if (!"VAST".equals(root.getTagName()) || root.getElementsByTagName("Ad").getLength() == 0) {
            throw new IllegalArgumentException("Not a VAST tag with an ad");
        }
        // If both VASTAdTagURI and MediaFile are present, both fields are set, and isWrapper still
        // reports a wrapper.
        vastTagURI = text(root, "VASTAdTagURI");
        videoURL = text(root, "MediaFile");
        clickThrough = text(root, "ClickThrough");
        // A missing Duration gives 0. For example, "00:00:15.500" gives 15500.
        videoDuration = toMillis(text(root, "Duration"));
        NodeList linears = root.getElementsByTagName("Linear");
        if (linears.getLength() > 0) {
            // Only the first Linear's skipoffset is read. getAttribute returns an empty string
            // when the attribute is absent, and toMillis maps that to 0, as it does a percentage
            // such as "25%".
            skipOffset = toMillis(((Element) linears.item(0)).getAttribute("skipoffset"));
        }
        // Pixels are added in this order: impressions, then click trackings, then Tracking events.
        // Blank Impression and ClickTracking texts are already dropped by texts.
        for (String url : texts(root, "Impression")) {
            trackingPixels.add(new TrackingPixel("impression", url));
        }
        for (String url : texts(root, "ClickTracking")) {
            trackingPixels.add(new TrackingPixel("click", url));
        }
        // Tracking elements are read directly rather than through texts, so their text is trimmed
        // but not filtered for blanks.
        NodeList tracking = root.getElementsByTagName("Tracking");
        for (int i = 0; i < tracking.getLength(); i++) {
            Element pixel = (Element) tracking.item(i);
            String event = pixel.getAttribute("event");
            String url = pixel.getTextContent().trim();
            // Only progress events carry an offset, converted like the times above:
            // offset="00:00:05" gives 5000.
            if ("progress".equals(event)) {
                trackingPixels.add(new TrackingPixel(event, url, toMillis(pixel.getAttribute("offset"))));
            } else {
                trackingPixels.add(new TrackingPixel(event, url));
            }
        }
        // This check comes after everything is gathered, and it is what guarantees that a built
        // object has at least one of the two URLs.
        if (vastTagURI == null && videoURL == null) {
            throw new IllegalArgumentException("VAST tag has neither a media file nor a wrapped tag");
        }
    }

    boolean isWrapper() {
        return vastTagURI != null;
    }

    /**
     * Returns null rather than an empty string when no non-blank text exists. The null test at the
     * end of the constructor and isWrapper rely on this.
     */
    private static String text(Element root, String tag) {
        List<String> texts = texts(root, tag);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /**
     * Returns trimmed, non-blank texts in document order, or an empty list; it never returns null.
     */
    private static List<String> texts(Element root, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds; anything else (percentages, blank) is 0.
     */
    private static int toMillis(String time) {
        // Hours may have any number of digits, minutes and seconds exactly two, with an optional
        // fraction of one to three digits.
        if (time == null || !time.matches("\\d+:\\d{2}:\\d{2}(\\.\\d{1,3})?")) {
            return 0;
        }
        String[] parts = time.split(":");
        // Worked example: "01:02:03.5" gives 1·3600 + 2·60 + 3.5 = 3723.5 seconds.
        double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        // Rounding rather than truncating keeps a fraction such as .001 from losing a millisecond
        // to floating-point error. 3723.5 s becomes 3723500.
        return (int) Math.round(seconds * 1000);
    }

    public String getKey() {
        return key;
    }

    public String getXmlString() {
        return xmlString;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getVastTagURI() {
        return vastTagURI;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public List<TrackingPixel> getTrackingPixels() {
        // The field's own list is returned, so a caller's changes show up in this object.
        return trackingPixels;
    }
}
