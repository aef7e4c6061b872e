/*
 * Interface for anything that can supply a Row through getRow().
 */
package unnamed;

public interface RowSource {
    Row getRow();
}
