/*
 * Drives a layer of sprites, each with its own state machine. update first runs checkBeam,
 * updateGrab and updateOnScreen, then dispatches on states[index] to a handler, then runs the base
 * update. setState only records a new state and raises pendingAction, and each handler runs its
 * entry block once when it sees that flag and clears it. States 8 and 10 lock out setState, so
 * leaving them needs a direct write. Per-index arrays sized by allocate hold the state, and the
 * player, effects and pieces are shared collaborators.
 */
package unnamed;

public class SpriteGroup2 extends MapLayer {
  private int[]        counters;
  protected int[]      loadValues;
  protected boolean[]  active;
  protected int[]      timers;
  /**
   * Index of a slot in effects tied to this sprite, or -1 for none.
   */
  protected int[]      attached;
  protected boolean[]  onScreen;
  /**
   * Current state code, matching the cases of the switch in update.
   */
  protected int[]      states;
  protected int[][]    homePositions;
  /**
   * Raised by setState and cleared by the handler that runs its entry block.
   */
  protected boolean[]  pendingAction;
  /**
   * Set by updateDead; a dead sprite can no longer reach onGrab.
   */
  protected boolean[]  dead;
  protected int[]      tags;
  protected boolean[]  mirrored;
  private int[]        roamRanges;
  protected int[]      sizes;
  protected PieceManager pieces;
  protected ParticleGroup effects;
  protected int[]      prevStates;
  /**
   * Sets the grab area: x within range of the sprite, y from 2 * range above it to range below.
   */
  protected int        range;
  protected int        groundY;
  protected SpawnPool  spawnPool;

  public void        setRange(int range)                { this.range = range; }
  public void        setGroundY(int groundY)            { this.groundY = groundY; }
  public void        setAnchor(int id, int type)        {}
  public int         getRoamRange(int index)            { return this.roamRanges[index]; }
  public int[]       getHomePosition(int index)         { return this.homePositions[index]; }
  protected void     onGrab(int index)                  {}
  protected void     updateIdle(int index)              {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      // Even odds of frame 0 or 2; the flag stays set for later reads.
      mirrored[index] = (GameEngine.nextRandom() % 100) >= 50;
      if (mirrored[index])
        setFrame(index, 0);
      else
        setFrame(index, 2);
    }
    // Variants 1 and 3 leave idle on the same call, and the raised flag makes wander's entry block
    // run on the next update.
    if (variants[index] == 1 || variants[index] == 3) setState(index, 1);
  }
  protected void     updateWander(int index)            {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      mirrored[index] = (GameEngine.nextRandom() % 100) >= 50;
      if (mirrored[index])
        setFrame(index, 1);
      else
        setFrame(index, 3);
    }
  }
  protected void     updateInBeam(int index)            {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      // The entry block shows frame 6 once, however long the sprite stays in the beam.
      setFrame(index, 6);
    }
    // Variant 7 goes from the beam to state 8.
    if (getVariant(index) == 7)
      setState(index, 8);
  }
  protected void     updateWalkLeft(int index)          {}
  protected void     updateWalkRight(int index)         {}
  protected void     updateReact(int index)             {}
  protected void     updateFalling(int index)           {}
  protected void     updateHurt(int index)              {}
  protected void     updateFade(int index)              {}
  protected void     updateCollect(int index)           {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      // Effect 1 plays once on entry, while an attached effect is released on every call.
      playEffect(1);
    }
    if (attached[index] > -1) {
      effects.reset(attached[index]);
      attached[index] = -1;
    }
    // At variant 8, states is written directly because setState refuses to leave state 8.
    // pendingAction is raised by hand so the state 10 handler runs its entry block.
    if (getVariant(index) == 8) {
      // The sprite's load value is added to the player once, since the state then leaves 8.
      player.addLoad(loadValues[index]);
      states[index] = 10;
      pendingAction[index] = true;
    }
  }
  protected void     updateRunLeft(int index)           {}
  protected void     updateDead(int index)              {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      // On entry the attached effect is released only if effects still reports it in use.
      if (attached[index] > -1 && effects.isInUse(attached[index])) {
        effects.reset(attached[index]);
        attached[index] = -1;
      } 
    } 
    // Variants 8, 14 and 18 are parked at (-64, -64) and marked dead,
    // which also keeps updateGrab from calling onGrab.
    if (variants[index] == 8 || variants[index] == 14 || variants[index] == 18) {
      setPosition(index, -64, -64);
      dead[index] = true;
    } 
  }
  protected void     updateRunRight(int index)          {}
  public SpriteGroup2(int capacity, int depth) {
    allocate(capacity);
    setDepth(depth);
    setHasBackground(false);
  }
  
  @Override
  public void allocate(int size) {
    super.allocate(size);
    this.states = new int[size];
    this.prevStates = new int[size];
    this.loadValues = new int[size];
    this.counters = new int[size];
    this.roamRanges = new int[size];
    this.homePositions = new int[size][2];
    this.pendingAction = new boolean[size];
    this.dead = new boolean[size];
    this.mirrored = new boolean[size];
    this.timers = new int[size];
    this.attached = new int[size];
    this.active = new boolean[size];
    this.tags = new int[size];
    this.sizes = new int[size];
    this.onScreen = new boolean[size];
  }
  
  public void setHomePosition(int index, int x, int y) {
    this.homePositions[index][0] = x;
    this.homePositions[index][1] = y;
  }
  
  public void setRoamRange(int index, int value) { this.roamRanges[index] = value; }
  
  /**
   * reset targets count - 1, the slot addAnimated just filled, and starts it mirrored.
   */
  public void addSprite(int glyphRowId, int spriteId, int frame, int x, int y) {
    addAnimated(glyphRowId, spriteId, frame, x, y);
    // The start point also becomes the home position, and the sprite starts in state 0 with no
    // pending entry.
    reset(this.count - 1, x, y, true);
  }
  
  // Switches to the in-beam state while the player's bounds cover this sprite.
  private void checkBeam(int index) {
    // With no player nothing changes. While the player is full, or while the sprite is in state
    // 0, the only effect is to return a sprite in the beam to state 1.
    if (player != null)
      if (player.isFull() || states[index] == 0) {
        if (states[index] == 7)
          setState(index, 1); 
      } else if (contains(new int[] { getX(index), getY(index) - getFrameHeight(index) / 2 }, player.getBounds(0, 0))) {
        setState(index, 7);
      } else if (states[index] == 7) {
        setState(index, 1);
      }  
  }
  
  public void setState(int index, int state) {
    // Setting the current state again raises nothing, so checkBeam can request 7 on every update
    // and frame 6 is still set only once.
    if (states[index] != state && states[index] != 10 && states[index] != 8) {
      states[index] = state;
      pendingAction[index] = true;
    } 
  }
  
  protected void updateGrab(int index) {
      // Sprites in the beam, being collected or in state 10 are neither grabbed nor moving
      // effects; player must be non-null past this point.
      if (states[index] == 7 || states[index] == 8 || states[index] == 10) {
          return;
      }
      final int playerX = player.getX(1);
      final int playerY = player.getY(1);
      // For a sprite at (100, 200) with range 10, a grab needs the player in x 90..110 and y
      // 180..210, and no effect attached.
      if (playerX >= this.getX(index) - this.range && playerX <= this.getX(index) + this.range && playerY >= this.getY(index) - this.range * 2 && playerY <= this.getY(index) + this.range && this.attached[index] == -1 && !this.dead[index] && this.states[index] != 0) {
          this.onGrab(index);
      }
      else if (this.attached[index] >= 0) {
          // An attached effect follows the sprite one frame height above it and is released once
          // effects reports it no longer in use.
          this.effects.moveTo(this.attached[index], this.getX(index), this.getY(index) - this.getFrameHeight(index));
          if (!this.effects.isInUse(this.attached[index])) {
              this.effects.reset(this.attached[index]);
              this.attached[index] = -1;
          }
      }
  }
  
  public void reset(int index, int x, int y, boolean mirror) {
    states[index] = 0;
    this.counters[index] = 0;
    this.homePositions[index][0] = x;
    this.homePositions[index][1] = y;
    // With pendingAction cleared, updateIdle's entry block stays skipped until a later setState.
    this.pendingAction[index] = false;
    this.dead[index] = false;
    this.mirrored[index] = mirror;
    this.timers[index] = 0;
    this.attached[index] = -1;
    this.active[index] = false;
    this.onScreen[index] = true;
  }
  
  public void setEffects(ParticleGroup effects) { this.effects = effects; }
  
  private void updateOnScreen(int index) {
    // Without a collider the flag keeps its last value. A sprite whose point lies inside one of
    // the pieces is not drawn.
    if (this.pieces != null)
      if (this.pieces.hitTest(getX(index), getY(index))) {
        this.onScreen[index] = false;
      } else {
        this.onScreen[index] = true;
      }  
  }

  public void setCollider(PieceManager pieces) {
    this.pieces = pieces;
  }

  @Override
  public void update(int index) {
    // These checks run before the switch, so a state set by checkBeam is handled in the same
    // update.
    checkBeam(index);
    updateGrab(index);
    updateOnScreen(index);
    switch (states[index]) {
      case 0:
        updateIdle(index);
        break;
      case 1:
        updateWander(index);
        break;
      case 2:
        updateWalkLeft(index);
        break;
      case 3:
        updateWalkRight(index);
        break;
      case 4:
        updateRunLeft(index);
        break;
      case 5:
        updateRunRight(index);
        break;
      case 6:
        updateReact(index);
        break;
      case 7:
        updateInBeam(index);
        break;
      case 8:
        updateCollect(index);
        break;
      case 9:
        updateFalling(index);
        break;
      case 10:
        updateDead(index);
        break;
      case 11:
        updateHurt(index);
        break;
      case 12:
        updateFade(index);
        break;
      // Unknown state codes behave like wander.
      default:
        updateWander(index);
        break;
    }
    // The base update runs after the handler, so it sees the state and frame set in this call.
    super.update(index);
  }

  @Override
  public void render(CanvasPainter g) {
    drawSprites(g);
  }

  private void drawHighlights(CanvasPainter g) {
      // Rectangles are shifted by the layer origin; null entries are skipped, and highlightColors
      // is read at the same index.
      if (this.highlightRects != null) {
          for (int i = 0; i < this.highlightRects.length; ++i) {
              if (this.highlightRects[i] != null) {
                  g.setColor(this.highlightColors[i]);
                  g.fillRect(this.highlightRects[i][0] - this.origin[0], this.highlightRects[i][1] - this.origin[1], this.highlightRects[i][2], this.highlightRects[i][3]);
              }
          }
      }
  }
  
  @Override
  public void drawSprites(CanvasPainter g) {
    // Highlights are drawn just before the sprite at highlightIndex, below it and above earlier
    // sprites. If that sprite is skipped, they are drawn last, on top.
    boolean highlightsDrawn = false;
      if (this.hasBackground) {
          // The background covers a fixed 320x480 area, as a plain fill when both colors match and
          // as a gradient otherwise.
          g.setClip(0, 0, 320, 480);
          if (this.bgColor == this.bgColorEnd) {
              g.setColor(this.bgColor);
              g.fillRect(0, 0, 320, 480);
          }
          else {
              GameCanvas.drawGradient(g, g.getTranslateX(), g.getTranslateY(), 320, 480, this.bgColor, this.bgColorEnd);
          }
      }
      for (int i = 0; i < this.count; ++i) {
          // Sprites in state 8 are drawn even when inside a piece.
          if (this.onScreen[i] || this.states[i] == 8) {
              if (this.highlightIndex == i) {
                  this.drawHighlights(g);
                  highlightsDrawn = true;
              }
              if (this.sprites[i] != null) {
                  // A sprite gets its own clip only when both clip sides are nonzero, and the
                  // previous clip is restored after it.
                  if (this.clipBounds[i][2] != 0 && this.clipBounds[i][3] != 0) {
                      this.savedClip[0] = g.getClipX();
                      this.savedClip[1] = g.getClipY();
                      this.savedClip[2] = g.getClipWidth();
                      this.savedClip[3] = g.getClipHeight();
                      g.setClip(this.clipBounds[i][0] - this.origin[0], this.clipBounds[i][1] - this.origin[1], this.clipBounds[i][2], this.clipBounds[i][3]);
                      this.sprites[i].drawFrame(g, this.positions[i][0] - this.origin[0], this.positions[i][1] - this.origin[1], this.flips[i]);
                      g.setClip(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
                  }
                  else {
                      this.sprites[i].drawFrame(g, this.positions[i][0] - this.origin[0], this.positions[i][1] - this.origin[1], this.flips[i]);
                  }
              }
          }
      }
      // The full-area clip is restored before any last highlights are drawn.
      g.setClip(0, 0, 320, 480);
      if (!highlightsDrawn) {
          this.drawHighlights(g);
      }
  }
}
