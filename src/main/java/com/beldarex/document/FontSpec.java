/*
 * Holds font and text attributes (face, color, size, weight, link, bullet, mark, prefix, tag,
 * label, name), all set in the constructor and read through getters; the class defines no setters.
 */
package com.beldarex.document;

public class FontSpec {
    int size;
    int weight;
    String color, link, bullet, mark, prefix, tag, label;
    String face;
    String name;

    public FontSpec(String face, String color, int size, int weight,
                    String name, String link, String bullet, String mark,
                    String prefix, String tag, String label) {
        this.size   = size;
        this.weight = weight;

        // face, name and link are copied into new String objects while the other strings are
        // stored as passed; null stays null.
        this.face = (face != null) ? new String(face) : null;
        this.color = color;
        this.name = (name != null) ? new String(name) : null;
        this.link = (link != null) ? new String(link) : null;
        this.bullet = bullet;
        this.mark = mark;
        this.prefix = prefix;
        this.tag = tag;
        this.label = label;
   }

    public String getLink() { return link; }
    public int  getSize() { return size; }
    public int  getWeight() { return weight; }
    public String getFace() { return face; }
    public String getName() { return name; }
    public String getMark() { return mark; }
    public String getBullet() { return bullet; }
    public String getTag() { return tag; }
    public String getPrefix() { return prefix; }
    public String getColor() { return color; }
    public String getLabel() { return label; }

} // FontSpec
