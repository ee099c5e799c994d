// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

/** A modifier of an entity, run by the entity it is registered on. */
public interface IEntityModifier extends IModifier<IEntity> {

    /** Told when an entity modifier starts and when it finishes. */
    interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
    }
}
