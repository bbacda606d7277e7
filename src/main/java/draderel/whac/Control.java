/*
 * Empty public interface with no methods, so it declares no behavior.
 */
package draderel.whac;

public interface Control {
}
