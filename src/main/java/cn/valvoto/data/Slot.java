/*
 * Public-field slot record; width and height are held as strings.
 */
package cn.valvoto.data;

public class Slot {
    public Integer slot_id;
    public String slot_type;
    public String slot_code;
    public String slot_width;
    public String slot_heigth;
}
