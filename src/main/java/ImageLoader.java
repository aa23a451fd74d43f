import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Queues, loads and looks up the game's images.
 */
public final class ImageLoader {

    /**
     * Images to load, key of each image, which may be associated to it's path.
     */
    private Vector names = new Vector();

    /**
     * Straight path without extension.
     */
    private Vector paths = new Vector();

    /**
     * Vector of images.
     */
    private Vector images = new Vector();

    /**
     * Required for dimensions.
     */
    public Game game;

    /**
     * Adds all images required in the game to the vector.
     */
    public final void loadAll() {

        // Both dimensions must reach a threshold, and later checks override earlier ones. For
        // example, 240x320 picks "s17".
        String imageFolder = "s09";
        if (this.game.screenWidth >= 153 && this.game.screenHeight >= 153) {
            imageFolder = "s11";
        }
        if (this.game.screenWidth >= 228 && this.game.screenHeight >= 228) {
            imageFolder = "s17";
        }
        if (this.game.screenWidth >= 351 && this.game.screenHeight >= 351) {
            imageFolder = "s27";
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                this.addResource("tank" + i + j, imageFolder + "/tank" + i + j);
            }
        }

        for (int i = 0; i < 4; i++) {
            this.addResource("h" + i, imageFolder + "/h" + i);
        }

        // Names added with addName load from the resource root under their own name, whatever the
        // screen size.
        for (int i = 0; i < 3; i++) {
            this.addName("ex" + i);
        }
        for (int i = 0; i < 7; i++) {
            this.addName("bns" + i);
        }

        this.addResource("b", imageFolder + "/b");
        this.addResource("s", imageFolder + "/s");
        this.addResource("f", imageFolder + "/f");
        this.addResource("w", imageFolder + "/w");
        this.addResource("x", imageFolder + "/x");

        this.addName("shop");
        this.addName("plnl");
        this.addName("plnr");
        this.addName("biglogo");
        this.addName("pnl");
        this.addName("pnc");
        this.addName("pnr");
        this.addName("vic");
        this.addName("star0");
        this.addName("star1");
        for (int i = 0; i < 10; i++) {
            // Digits come from one shared folder for every screen size.
            this.addResource("md" + i, "md/" + i);
        }
        this.addName("mn");
    }

    /**
     * Returns the number of queued images.
     *
     * @return Number of queued images.
     */
    public final int count() {
        // Counts queued entries, not loaded ones.
        return this.names.size();
    }

    /**
     * Adds an image name to queue. Loads <name>.png as it is.
     *
     * @param name
     *            Name of the image.
     */
    private void addName(String name) {
        this.names.addElement(name);
        this.paths.addElement(name);
    }

    /**
     * Adds an image name to queue. Loads <path>.png. Required for images named
     * differ from their file names.
     *
     * @param name
     *            Name of the image.
     * @param path
     *            Straight path without extension.
     */
    private void addResource(String name, String path) {

        this.names.addElement(name);
        this.paths.addElement(path);
    }

    /**
     * Reads an image from queue. Image must be already added to the queue.
     * A null is stored if the image can't be read.
     *
     * @param i
     *            Index of the queue.
     */
    public final void loadImage(int i) {

        // Appends rather than stores at index i, so indices must be loaded in order 0, 1, 2 and so
        // on, or images drift from their names.
        String path = (String) this.paths.elementAt(i);
        Image image = null;

        try {

            // A read failure leaves null in this slot so that later indices stay aligned.
            image = Image.createImage("/" + path + ".png");
        } catch (IOException e) {
        }

        this.images.addElement(image);
    }

    /**
     * Reads a single image.
     */
    private static Image readImage(String path) {
        Image image = null;
        try {
            image = Image.createImage("/" + path + ".png");
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Retrieves an image by it's key.
     *
     * @param name
     *            Key of image.
     * @return Image or null.
     */
    public final Image getImage(String name) {

        // Search vector storage.
        for (int i = 0; i < this.count(); i++) {
            // The first matching name wins. A name that is queued but not yet loaded makes
            // elementAt throw ArrayIndexOutOfBoundsException.
            if (name.equals((String) this.names.elementAt(i))) {
                return (Image) this.images.elementAt(i);
            }
        }
        // Unqueued names are read from the file on every call and never cached. The result is null
        // if the file is missing.
        return ImageLoader.readImage(name);
    }

}
