/*
 * Stand-in for the image host: channel logos (/images/channels/<density>/channel_[big_][black_]<id>.png),
 * show backdrops (/images/backdrops/<id>.<n>.jpg) and cast pictures (/images/people/<id>.jpg).
 * Each is a plain placeholder PNG, one solid colour computed from the name, so that different
 * channels and shows look different.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageHandler implements HttpHandler {

    private static final Pattern LOGO = Pattern.compile("^/images/channels/\\w+/channel_(?:big_)?(black_)?(\\d+)\\.png$");
    private static final Pattern BACKDROP = Pattern.compile("^/images/backdrops/(\\d+)\\.(\\d+)\\.jpg$");
    private static final Pattern PERSON = Pattern.compile("^/images/people/(\\d+)\\.jpg$");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher logo = LOGO.matcher(path);
        Matcher backdrop = BACKDROP.matcher(path);
        Matcher person = PERSON.matcher(path);
        if (logo.matches()) {
            int id = Integer.parseInt(logo.group(2));
            StandInServer.send(exchange, 200, "image/png", png(96, 48, logo.group(1) != null ? 0x222222 : colour(id)));
        } else if (backdrop.matches()) {
            boolean thumb = backdrop.group(2).equals("1");
            StandInServer.send(exchange, 200, "image/png", png(thumb ? 160 : 320, thumb ? 90 : 180, colour(Integer.parseInt(backdrop.group(1)))));
        } else if (person.matches()) {
            StandInServer.send(exchange, 200, "image/png", png(90, 120, colour(3 * Integer.parseInt(person.group(1)))));
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static int colour(int id) {
        return java.awt.Color.HSBtoRGB((id * 0.137f) % 1f, 0.55f, 0.75f) & 0xFFFFFF;
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
