// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

/**
 * The shape a sprite collides with: a circle as wide as the sprite.
 */
public enum BodyType {
    Circular
}
