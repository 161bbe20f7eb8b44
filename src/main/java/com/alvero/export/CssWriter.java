/*
 * Builds a stylesheet in one shared StringBuilder and returns class names for HTML to use. Fixed
 * width rules use the w and v prefixes. Image, blank-size and color rules get names from one
 * counter, so those names never repeat within a writer. Images, whether loaded from a resource or
 * taken from an Icon, are painted to PNG and embedded as base64 data URIs in a pseudo-element
 * rule. Classes whose rule targets ::before are recorded in simpleClasses and image titles in
 * titles, and HtmlWriter reads simpleClasses to decide how to group items. Icon and color rules
 * are cached so each distinct key emits its rule once.
 */
package com.alvero.export;

import com.alvero.ui.IconCache;
import com.alvero.ui.NamedIcon;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.StringUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.Icon;

public class CssWriter {
  // В HTML-таблице используется до 32 стилей ширины ячеек.

  public static final String VALUE_CLASS = "va";
  public static final String PSEUDO_CLASS = "pc";

  /**
   * Number of width steps: writeWidthRules emits w0..w31 and v0..v31, and HtmlWriter limits a
   * group so its suffix never goes past 31.
   */
  static final int WIDTH_CLASS_COUNT = 32;
  /**
   * The w classes size a ::before pseudo-element and the v classes an ::after one, with the same
   * width for the same index.
   */
  static final String widthClassPrefix = "w";
  static final String valueClassPrefix = "v";

  /**
   * Cache from icon to generated class, so iconClass emits each icon's rule only once.
   */
  final HashMap<Icon, String> iconClasses = new HashMap<>();

  /**
   * The whole stylesheet accumulates here; every write method only appends to it.
   */
  final public StringBuilder css = new StringBuilder();

  /**
   * Shared by every generated name, so a name is never handed out twice by one writer.
   */
  private int counter;
  /**
   * Bold and plain text are cached separately, both keyed by color; a null key stands for no
   * color.
   */
  final HashMap<Color, String> boldClasses = new HashMap<>();
  final HashMap<Color, String> colorClasses = new HashMap<>();

  // заголовки (title) классов
  final HashMap<String, String> titles = new HashMap<>();

  // классы вида `.x::before`
  final HashSet<String> simpleClasses = new HashSet<>();

  /**
   * The first 26 calls yield a through z, and later calls yield a0, a1 and so on; for example the
   * 28th call sees count 27 and returns a1.
   */
  public String nextClassName() {
    int count = counter++;
    char first = 'a';
    int size = 'z' - first + 1;
    String name = count < size ? Character.toString((char) ('a' + count)) : ("a" + (count - size));
    if (name == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return name;
    }
  }

  // CSS-правила ширины вида:
  //   .w0::before, .v0::after{ width: 46px; }
  public void writeWidthRules() {
    for (int i = 0; i < WIDTH_CLASS_COUNT; ++i) {
      css.append(pseudoSelector(widthClassPrefix + i, false));
      css.append(", ");
      css.append(pseudoSelector(valueClassPrefix + i, true));
      css.append("{\n");
      // Width grows by 23px per step, starting two steps in: index 0 gives 46px and index 31 gives
      // 759px.
      int bars = 2;
      css.append("  width: ").append(23 * (i + bars)).append("px;\n");
      css.append("}\n");
    }
  }

  private static String pseudoSelector(String name, boolean after) {
    return "." + name + (after ? "::after" : "::before");
  }

  private static String selector(String name) {
    return "." + name;
  }

  /**
   * Emits a block-level, floated pseudo-element sized to the image, with the image as a data URI
   * background, and returns a fresh class name. The after flag picks ::after over ::before, and
   * only ::before classes are registered as simple.
   */
  private String writeImage(ImageData image, boolean after) {
    if (image == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final String base64 = "data:image/" + image.format + ";base64," + Base64.getEncoder().encodeToString(image.bytes);
    String cl = nextClassName();

    css.append(pseudoSelector(cl, after) + "{\n");
    css.append("  display: block;\n");
    css.append("  float: left;\n");
    css.append("  background: url(" + base64 + ") repeat;\n");

    // ширина, высота
    css.append("  width: " + image.width + "px;\n");
    css.append("  height: " + image.height + "px;\n");


    css.append("  vertical-align: middle;\n");
    if (!after) {
      simpleClasses.add(cl);
    }
    css.append("  content: '';\n");
    css.append("  font-size: '0';\n");
    css.append("}\n");
    // Titles are keyed by the returned class name, so a caller holding the class can look up its
    // title.
    if (image.title != null) {
      titles.put(cl, image.title);
    }
    if (cl == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return cl;
    }
  }

  /**
   * Emits an empty ::before box of the given size with no background and registers it as simple; a
   * repeated size still gets a new class.
   */
  public String writeSize(int width, int height) {
    String cl = nextClassName();
    css.append(pseudoSelector(cl, false) + "{\n");
    css.append("  display: block;\n");
    css.append("  float: left;\n");
    css.append("  width: " + width + "px;\n");
    css.append("  height: " + height + "px;\n");
    css.append("  vertical-align: middle;\n");
    css.append("  content: '';\n");
    css.append("  font-size: '0';\n");
    css.append("}\n");
    simpleClasses.add(cl);
    if (cl == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return cl;
    }
  }

  /**
   * Same as writeFile, using the ::after pseudo-element.
   */
  public String writeFileImage(String resource) throws IOException {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String str = writeFile(resource, true);
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return str;
    }
  }

  /**
   * Loads the resource through IconCache and emits a new image rule on every call; unlike
   * iconClass, nothing is cached per resource.
   */
  public String writeFile(String resource, boolean after) throws IOException {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Icon icon = IconCache.loadIcon(resource);
    ImageData image = toImageData(icon);

    String str = writeImage(image, after);
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return str;
    }
  }

  /**
   * Returns the cached class for this icon, or paints the icon, emits an ::after rule and
   * remembers the class. The lookup uses the icon's equals and hashCode as a HashMap key.
   */
  public String iconClass(Icon icon) throws IOException {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String cl = iconClasses.get(icon);
    if (cl == null) {
      cl = writeImage(toImageData(icon), true);
      iconClasses.put(icon, cl);
    }
    String str = cl;
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return str;
    }
  }

  /**
   * Paints the icon at its own size into a new image and encodes it as PNG in memory. A NamedIcon
   * also gets a title built from its name plus a hint pointing to the filter settings, while other
   * icons get none.
   */
  private static ImageData toImageData(Icon icon) throws IOException {
    BufferedImage image = SwingUtil.createImage(icon.getIconWidth(), icon.getIconHeight());
    icon.paintIcon(null, image.getGraphics(), 0, 0);

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ImageIO.write(image, "png", bout);

    final String title = icon instanceof NamedIcon
                         ? StringUtils.withSuffix(((NamedIcon) icon).getName(), " - see \"Settings | Filters\"")
                         : null;
    ImageData imageData = new ImageData(bout.toByteArray(), icon.getIconWidth(), icon.getIconHeight(), "png", title);
    if (imageData == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return imageData;
    }
  }

  /**
   * Класс для цвета и/или жирного шрифта (`font-weight: bold`)
   *
   * @return имя класса, или "", если не нужно ни то, ни другое
   */
  public String colorClass(boolean bold, Color color) {
    // Example: bold with no color gives a rule holding only font-weight, stored in boldClasses
    // under the null key, and a later identical call reuses it.
    if (bold || color != null) {
      // Two maps are kept because the same color can be needed both bold and plain.
      HashMap<Color, String> map = bold ? boldClasses : colorClasses;
      String cl = map.get(color);
      if (cl == null) {
          cl = nextClassName();

          css.append(selector(cl)).append("{\n");
          if (bold) {
            css.append("  " + "font-weight: bold;\n");
          }
          if (color != null) {
            final String hex = SwingUtils.colorToHex(color);
            css.append("  " + "color:#").append(hex).append(";\n");
          }
          css.append("}\n");
          map.put(color, cl);
        }

      String str = cl;
      if (str != null) {
        return str;
      }
    } else {
      String str = "";
      if (str != null) {
        return str;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
