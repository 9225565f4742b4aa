/*
 * Holds one news text string, exposed both as a public field and through a getter.
 */
package al.eng.event;

public class PostDialog {
    public String newsText;

    public PostDialog(String newsText) {
        this.newsText = newsText;
    }

    public String getNewsText() {
        return newsText;
    }
}
