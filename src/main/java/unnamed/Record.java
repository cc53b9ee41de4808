/*
 * Holds a type tag, an integer value and a text value.
 */
package unnamed;

public final class Record
{
   public byte type;

   public int value;

   public String text;
}
