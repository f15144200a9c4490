package melmevan.util;

/**
 * Marqueur des classes a instance unique (getInstance).
 */
public interface SINGLETON {
}
