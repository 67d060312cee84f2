package cn.com.ixvolio.online.helper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageUtil {

    /**
     * Scales the image to width x height (keeping its aspect ratio within that box when keepRatio)
     * and writes it to out as JPEG.
     */
    public static void scalepic(byte[] src, int width, int height, boolean keepRatio, OutputStream out)
            throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(src));
        if (image == null) {
            throw new IOException("not a readable image");
        }
        int w = width;
        int h = height;
        if (keepRatio) {
            double ratio = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
            w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
            h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
        }
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
        g.dispose();
        ImageIO.write(scaled, "jpg", out);
    }

    /** Whether the file name ends in an image extension: png, jpg, jpeg, gif or bmp, in any case. */
    public static boolean isImageName(String name) {
        return name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)");
    }
}
