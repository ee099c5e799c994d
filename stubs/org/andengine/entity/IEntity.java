// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/** A node of the scene tree: position relative to its parent, look, children, and what runs on it each tick. */
public interface IEntity {
    IEntity getParent();

    void setParent(IEntity pEntity);

    boolean hasParent();

    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    boolean detachSelf();

    void detachChildren();

    int getChildCount();

    IEntity getChildByIndex(int pIndex);

    void sortChildren();

    int getZIndex();

    void setZIndex(int pZIndex);

    boolean isVisible();

    void setVisible(boolean pVisible);

    float getX();

    float getY();

    void setX(float pX);

    void setY(float pY);

    void setPosition(float pX, float pY);

    float getAlpha();

    void setColor(float pRed, float pGreen, float pBlue);

    void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

    void setAlpha(float pAlpha);

    float getScaleX();

    float getScaleY();

    void setScale(float pScale);

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    void registerEntityModifier(IEntityModifier pEntityModifier);

    boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);

    boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

    void clearUpdateHandlers();

    void onUpdate(float pSecondsElapsed);
}
