package galvovik.formalsuit.menformalphotoeditor.stickers;

/**
 * One item of the editor's sticker grid: the image's loader path and whether it can be used.
 */
public class HsItem {
    public String path;
    public boolean isAvailable;

    /**
     * Both values are kept as given; a null path is not checked here.
     */
    public HsItem(String path, boolean isAvailable) {
        this.path = path;
        this.isAvailable = isAvailable;
    }
}
