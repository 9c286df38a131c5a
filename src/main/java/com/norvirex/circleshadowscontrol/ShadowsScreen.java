/*
 * Options screen with one toggle per shadow flag and a Done button. The button id, not its place
 * in the list, picks the action: 4 players, 0 entities, 1 drops, 2 orbs, 3 done. A click flips the
 * flag, saves the file at once and relabels only that button.
 */
package com.norvirex.circleshadowscontrol;

import java.io.IOException;

import unnamed.avs;
import unnamed.axu;
import unnamed.bnq;

public final class ShadowsScreen extends axu {
    private final axu parent;

    public ShadowsScreen(axu parent) {
        this.parent = parent;
    }

    /**
     * Rebuilds the buttons from the current flags, so the labels match them each time this runs;
     * all buttons use x = l / 2 - 100 and width 200, the toggles step down 25 from y 50, and Done
     * sits at y 155.
     */
    public void b() {
        n.clear();
        n.add(new avs(4, l / 2 - 100, 50, 200, 20, labelPlayers()));
        n.add(new avs(0, l / 2 - 100, 75, 200, 20, label(false)));
        n.add(new avs(1, l / 2 - 100, 100, 200, 20, label(true)));
        n.add(new avs(2, l / 2 - 100, 125, 200, 20, labelExp()));
        n.add(new avs(3, l / 2 - 100, 155, 200, 20, bnq.a("gui.done")));
    }

    /**
     * false gives the entity label and true the dropped-item label; the current flag picks the on
     * or off key.
     */
    private String label(boolean drops) {
        if (!drops) {
            return ShadowSettings.entityShadows ? bnq.a("gui.circleshadowscontrol.entity.on") : bnq.a("gui.circleshadowscontrol.entity.off");
        }
        return ShadowSettings.dropShadows ? bnq.a("gui.circleshadowscontrol.drop.on") : bnq.a("gui.circleshadowscontrol.drop.off");
    }

    /**
     * Ids other than 3, 4, 0 and 1 fall through to the last else, so id 2 toggles experience orbs.
     */
    protected void a(avs button) {
        if (button.k == 3) {
            j.a(parent);
            return;
        }
        if (button.k == 4) {
            ShadowSettings.playerShadows = !ShadowSettings.playerShadows;
        } else if (button.k == 0) {
            ShadowSettings.entityShadows = !ShadowSettings.entityShadows;
        } else if (button.k == 1) {
            ShadowSettings.dropShadows = !ShadowSettings.dropShadows;
        } else {
            ShadowSettings.expOrbShadows = !ShadowSettings.expOrbShadows;
        }
        // The flag changes before the relabel, so the new text shows the new state: with
        // entityShadows true, id 0 sets it false and the label becomes the entity.off text.
        ShadowSettings.save();
        if (button.k == 4) button.j = labelPlayers();
        else if (button.k == 1) button.j = label(true);
        else if (button.k == 2) button.j = labelExp();
        else button.j = label(false);
    }

    @Override
    protected void a(char typedChar, int keyCode) throws IOException {
        // Key code 1 goes back to the parent screen, as Done does; other keys get the default
        // handling.
        if (keyCode == 1) j.a(parent);
        else super.a(typedChar, keyCode);
    }

    @Override
    public void a(int mouseX, int mouseY, float partialTicks) {
        c();
        a(q, "Circle Shadows Control", l / 2, 25, 0xFFFFFF);
        super.a(mouseX, mouseY, partialTicks);
    }

    private String labelExp() {
        return ShadowSettings.expOrbShadows ? bnq.a("gui.circleshadowscontrol.exp.on") : bnq.a("gui.circleshadowscontrol.exp.off");
    }

    private String labelPlayers() {
        return ShadowSettings.playerShadows ? bnq.a("gui.circleshadowscontrol.players.on") : bnq.a("gui.circleshadowscontrol.players.off");
    }
}
