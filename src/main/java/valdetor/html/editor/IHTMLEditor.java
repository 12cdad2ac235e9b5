package valdetor.html.editor;

/**
 * Contract for HTML editors.
 */
public interface IHTMLEditor {
    /**
     * Replaces the whole editor content with the given markup.
     */
    public void setHTML(String html);

    /**
     * Returns the current content as markup.
     */
    public String getHTML();

    /**
     * Inserts plain text at the current selection start.
     */
    public void insertText(String text);
}
