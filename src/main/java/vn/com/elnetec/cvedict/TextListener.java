/*
 * Callback interface whose single method receives a text string.
 */
package vn.com.elnetec.cvedict;

public interface TextListener {

  public void onText(String text);

}
