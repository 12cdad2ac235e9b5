/*
 * Contract shared by both renderers: show a given HTML string.
 */
package valdetor.html.viewer;

public interface IHTMLViewer {
    public void setHTML(String strHTML);

}
