package unnamed;

/**
 * contains the info for each menu item;
 * title, target file and image
 */
public final class MenuItem {
    /**
     * Position counter copied from the parser's item counter; selectItem opens the target file
     * only when this is zero.
     */
    public int order;

    public String title=null, target=null, image=null;

    /**
     * Any argument may be null when the attribute is absent.
     */
    public MenuItem(String title, String target, String image) {
        this.title = title;
        this.target = target;
        this.image = image;
    }
}
