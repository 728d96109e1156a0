/*
 * Callback that receives a chosen action label and the selected text it applies to.
 */
package vn.com.elnetec.cvedict;

public interface ActionSelectListener {

  void onActionSelected(String selection, String selectedText);

}
