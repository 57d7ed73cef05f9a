/*
 * A plain holder for one row of DbHelper's table, with one field per column; the database assigns
 * id on insert.
 */
package belnozo.packmule;

/**
 * One item of the pack as stored by DbHelper. Quantity, weight and value are kept as the text the
 * user typed; the totals are quantity times weight and quantity times value.
 */
public class UserData {

    public int id;
    public int sort_id;
    public String name;
    public String quantity;
    public String weight;
    public String weighttotal;
    public String value;
    public String valuetotal;
    public String description;
}
