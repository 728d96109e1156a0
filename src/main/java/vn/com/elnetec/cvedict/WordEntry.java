/*
 * Holds one dictionary search hit, with a numeric variant that SearchResultAdapter uses to choose
 * each row's second line.
 */
package vn.com.elnetec.cvedict;

public class WordEntry {
    private int rowId;
    private String word,pinyin,meaning;
    private int variant;

    public String getMeaning() {
        return meaning;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getRowId() {
        return rowId;
    }

    public String getMeaningPreview(){
        // Line breaks become spaces, at most 30 characters are kept, and " ..." is always
        // appended: a 45-character meaning gives 30 characters plus the suffix, and a 10-character
        // one gives all 10 plus the suffix. meaning must be set first.
        String text = meaning.replace("\n", " ").replace("\r", " ");
        return text.substring(0,text.length() < 30 ? text.length() : 30) +" ...";
    }

    public int getVariant() {
        return variant;
    }

    public String getWord() {
        return word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
