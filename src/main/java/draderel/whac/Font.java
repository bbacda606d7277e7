package draderel.whac;

/**
 * Empty class with no fields or methods; Graphics only names it in its font calls, which throw.
 */
public class Font {
}
