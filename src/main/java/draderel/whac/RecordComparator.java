/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package draderel.whac;

public class RecordComparator {
}
