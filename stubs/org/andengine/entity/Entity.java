// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * A plain scene-tree node. x and y are its top-left corner relative to the parent; colour, alpha,
 * scale and visibility are stored and returned. Each tick runs its update handlers, then its
 * modifiers (a finished one is removed), then its children.
 *
 * Only plain fields, lists and interfaces are held, so Gson can reflect over subclasses.
 */
public class Entity implements IEntity {
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();

    private float mX;
    private float mY;
    private int mZIndex;
    private boolean mVisible = true;

    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;

    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mScaleCenterX;
    private float mScaleCenterY;

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    // Tree

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        this.mParent = pEntity;
    }

    @Override
    public boolean hasParent() {
        return this.mParent != null;
    }

    /** Adds a child at the end; an entity has one parent, so one that already has a parent is refused. */
    @Override
    public void attachChild(final IEntity pEntity) {
        if (pEntity.hasParent()) {
            throw new IllegalStateException("The entity already has a parent.");
        }
        this.mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        if (this.mChildren.remove(pEntity)) {
            pEntity.setParent(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean detachSelf() {
        final IEntity parent = this.mParent;
        return parent != null && parent.detachChild(this);
    }

    @Override
    public void detachChildren() {
        for (final IEntity child : this.mChildren) {
            child.setParent(null);
        }
        this.mChildren.clear();
    }

    @Override
    public int getChildCount() {
        return this.mChildren.size();
    }

    @Override
    public IEntity getChildByIndex(final int pIndex) {
        return this.mChildren.get(pIndex);
    }

    /** Orders the children by z-index; children with equal z-index keep their order. */
    @Override
    public void sortChildren() {
        Collections.sort(this.mChildren, Comparator.comparingInt(IEntity::getZIndex));
    }

    @Override
    public int getZIndex() {
        return this.mZIndex;
    }

    @Override
    public void setZIndex(final int pZIndex) {
        this.mZIndex = pZIndex;
    }

    // Visibility and position

    @Override
    public boolean isVisible() {
        return this.mVisible;
    }

    @Override
    public void setVisible(final boolean pVisible) {
        this.mVisible = pVisible;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setX(final float pX) {
        this.mX = pX;
    }

    @Override
    public void setY(final float pY) {
        this.mY = pY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    // Colour and alpha

    @Override
    public float getAlpha() {
        return this.mAlpha;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
        this.mAlpha = pAlpha;
    }

    @Override
    public void setAlpha(final float pAlpha) {
        this.mAlpha = pAlpha;
    }

    // Scale, about the scale centre (a shape's centre unless a modifier sets another)

    @Override
    public float getScaleX() {
        return this.mScaleX;
    }

    @Override
    public float getScaleY() {
        return this.mScaleY;
    }

    @Override
    public void setScale(final float pScale) {
        this.mScaleX = pScale;
        this.mScaleY = pScale;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    // Modifiers and update handlers

    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        this.mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
        return this.mEntityModifiers.remove(pEntityModifier);
    }

    /** Drops every modifier without telling its listener. */
    @Override
    public void clearEntityModifiers() {
        this.mEntityModifiers.clear();
    }

    @Override
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    @Override
    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return this.mUpdateHandlers.remove(pUpdateHandler);
    }

    @Override
    public void clearUpdateHandlers() {
        this.mUpdateHandlers.clear();
    }

    /**
     * One tick: update handlers, then modifiers, then children, each in order. Copies are walked,
     * and anything removed or detached by an earlier callback of this tick is skipped.
     */
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // This stub runs the update handlers before the modifiers; AndEngine runs an entity's
        // modifiers first, then its update handlers.
        for (final IUpdateHandler updateHandler : new ArrayList<>(this.mUpdateHandlers)) {
            if (this.mUpdateHandlers.contains(updateHandler)) {
                updateHandler.onUpdate(pSecondsElapsed);
            }
        }
        for (final IEntityModifier entityModifier : new ArrayList<>(this.mEntityModifiers)) {
            if (this.mEntityModifiers.contains(entityModifier)) {
                entityModifier.onUpdate(pSecondsElapsed, this);
                if (entityModifier.isFinished()) {
                    this.mEntityModifiers.remove(entityModifier);
                }
            }
        }
        for (final IEntity child : new ArrayList<>(this.mChildren)) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }
}
