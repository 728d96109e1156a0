/*
 * Holds two public static int arrays of attribute ids, one for banners and one for chips, as
 * shared constants in a final class with no other members.
 */
package vn.com.elnetec.cvedict;

/**
 * Stores attribute ID arrays.
 */
public final class AttrIds {

  public static final int[] bannerAttrIds = {2130903627, 2130903628,
    2130903629, 2130903673};

  public static final int[] chipAttrIds = {2130903743, 2130903744,
    2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750};

}
