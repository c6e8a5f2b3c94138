/*
 * Loads each mission map from 0 to 27 into a new BattleCanvas the way a mission starts, then
 * checks the GameState globals it fills against what that map's goal needs. Faults are collected
 * as "/n.map: reason" strings, so one run reports every bad map. The final assertEquals against an
 * empty list prints them all at once. The lists base, flag and target name the maps whose goal is
 * to reach a base, take a flag or bomb a target. Maps in neither base nor flag must have enemies
 * to fight.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 7: every mission map loads through the game's own loader and holds what its goal needs. */
public class MapsTest {

   @Test
   public void everyMissionMapLoadsWithWhatItsGoalChecks() {
      Player.start();
      List<Integer> base = Arrays.asList(0, 5, 9, 10, 11, 12, 15, 16, 21, 27), flag = Arrays.asList(6, 8, 13),
            target = Arrays.asList(9, 11, 12, 13, 15);
      List<String> bad = new ArrayList<>();
      for (int n = 0; n <= 27; n++) {
         // The previous map's battle is paused before gameScreen is overwritten. On the first pass
         // no canvas exists yet, so this is skipped.
         if (GameState.gameScreen != null) {
            GameState.gameScreen.pauseGame(false, false);
         }
         // as GameView starts a mission
         BattleCanvas b = GameState.gameScreen = new BattleCanvas(true, n);
         b.resetLevel(false, true, false);
         b.pauseGame(false, false);
         // Going by the messages below, slot 0 is the base to reach, slots 1 and 2 are bomber
         // targets and slot 3 is the flag.
         Bullet[] at = GameState.buildingArray;
         String m = "/" + n + ".map: ";
         // A map counts as loaded only if the level matches n, the ground layer is as wide as
         // mapWidth, and the map is at least 10 tiles wide. Otherwise continue skips the remaining
         // checks for that map.
         if (b.level != n || GameState.groundLayer.getColumns() != GameState.mapWidth || GameState.mapWidth < 10) {
            bad.add(m + "not loaded");
            continue;
         }
         // The first spawn point must have role 1, which this test takes as the player's base.
         if (b.player == null || ((Bullet) GameState.spawnPoints.elementAt(0)).role != 1) {
            bad.add(m + "no player base");
         }
         if (GameState.gateCount < 1) {
            bad.add(m + "no gate");
         }
         // A base standing on the player's own start tile counts as missing, since there is
         // nothing to drive to.
         if (base.contains(n) && (at[0] == null
               || at[0].tileX() == b.player.tileX() && at[0].tileY() == b.player.tileY())) {
            bad.add(m + "no base to reach apart from the start");
         }
         if (flag.contains(n) && at[3] == null) {
            bad.add(m + "no flag");
         }
         // Map 11 needs a second bomber target in slot 2 as well.
         if (target.contains(n) && (at[1] == null || n == 11 && at[2] == null)) {
            bad.add(m + "no bomber target");
         }
         if (!base.contains(n) && !flag.contains(n) && (b.reserves < 1 || BattleCanvas.enemyLimit < 1)) {
            bad.add(m + "no enemies to fight");
         }
      }
      assertEquals(new ArrayList<String>(), bad);
   }
}
