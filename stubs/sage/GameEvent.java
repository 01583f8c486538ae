// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

/**
 * Something that happens in a game; the engine hands it to its objects and its sound manager.
 */
public interface GameEvent {
}
