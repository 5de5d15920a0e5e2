/*
 * Public-field shop category record; every field starts null.
 */
package cn.valvoto.data;

public class ShopCategory {
    public Long category_id;
    public Long mall_id;
    public Long parent_id;
    public String name;
    public Long ordering;
    public String update_date;
    public String update_by;

}
