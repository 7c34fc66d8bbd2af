/*
 * Runs an actor whose class id maps to 998 as a one-shot hit. When the parent allows an update, it
 * moves and tests the first Creature it overlaps; if that creature can be hit, it strikes it and
 * removes itself. It also removes itself after touching a wall or leaving the screen past a
 * 40-pixel margin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameActor
{
    public final void reset()
    {
        // 16777217 is 0x01000001, so bits 0 and 24 of moveFlags are set, but only when anim flag 8
        // is on.
        if (this.hasAnimFlag(8))
        {
            resetCollision();
            clearContactFlags();
            this.moveFlags |= 16777217;
        }
        for (int i = 0; i < this.stats.length; ++i)
        {
            this.stats[i] = 0;
        }
        // After the zeroing loop only slot 37 starts at -1, and super.reset runs after these
        // values are in place.
        this.stats[37] = -1;
        super.reset();
    }
    
    public final boolean shouldUpdate()
    {
        if (!super.shouldUpdate())
        {
            return false;
        }
        short behavior;
        switch (behavior = Anim.classIds[classID])
        {
            case 998:
            {
                attackNearest();
                break;
            }
        }
        ready = false;
        return true;
    }
    
    public final void attackNearest()
    {
        // While this flag is set the actor neither moves nor hits; it sets -2147483640, clears
        // this flag and -2147483616, and returns.
        if (this.hasFlag(1074266112))
        {
            this.addFlags(-2147483640);
            this.clearFlags(1074266112);
            this.clearFlags(-2147483616);
            return;
        }
        move();
        GameActor e = null;
        // hit the first creature this overlaps, then disappear
        for (int n = Game.activeHead; n != -1; n = Game.nextActor[n])
        {

            if (!((e = Game.actors[n]) instanceof Creature)) continue;
            if (!overlapsActor(e)) continue;
            {
                // The update ends early here if the first overlapping creature is cooling down,
                // has no stats[0] left, is in state 12 or 13, or has hasFlag(-2147483640) false.
                // The actor then survives, and the wall and offscreen checks are skipped.
                if (e.cooldown > 0 || e.stats[0] <= 0)
                {
                    return;
                }
                int n2 = 0;
                int stat4 = this.stats[4];
                if (e.frame == Creature.stateTable[12][0] || e.frame == Creature.stateTable[13][0])
                {
                    return;
                }
                if (!e.hasFlag(-2147483640))
                {
                    return;
                }
                // The damage passed in is this actor's stats[4]; onAttacked and removal still
                // follow when applyAttackHit returns false.
                if (e.applyAttackHit(stat4))
                {
                    e.flashTimer = 50;
                    if (e.attackCode > 0 && ImageLoader.chance(e.attackCode))
                    {
                        e.clearFlags(1074790400);
                    }
                    else if (this.pendingAnim != -1)
                    {
                        e.setFrame(this.pendingAnim);
                    }
                }
                e.onAttacked();
                removeFromWorld(false);
                break;
            }
        }
        if (this.wallLeft)
        {
            removeFromWorld(false);
        }
        if (isOffscreen(40, 40))
        {
            if (Battle.counters[11] == 10)
            {
                PlayScene.isSkipping = true;
            }
            removeFromWorld(false);
        }
    }
    
    public final void removeFromWorld(boolean b)
    {
        super.removeFromWorld(b);
    }
    
    public final void drawSprite(Graphics graphics)
    {
        super.drawSprite(graphics);
    }
}
