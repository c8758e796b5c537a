/*
 * Models the hex board as 11 rows that alternate 7 and 6 cells, stored in an 11x7 array whose last
 * column is unused on odd rows. Slots are taken from the screen's pool in load and emptied with
 * clearTile. cellAt turns a canvas point into a cell, and tryCollect flood-fills same-item
 * neighbours, accepting groups of five or more. Slots to be animated are gathered in
 * animatedSlots. That list is then either applied with finishAnimations, or cleared from the board
 * with removeAnimated, while removeCollected clears the last accepted group.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.apps.bouquets.screen.GameScreen;

public final class HexBoard {
   private BaseScreen screen;
   private int rows;
   private int cols;
   private boolean[][] visited;
   /**
    * Item id being matched during the current flood fill; set by tryCollect before collectGroup
    * starts.
    */
   private Integer groupId;
   public int bonus = 0;
   public BouquetSlot[][] tiles;
   public List<BouquetSlot> group;
   public List<BouquetSlot> animatedSlots;
   /**
    * Reused buffer returned by emptyCells, so each call overwrites the previous result.
    */
   private List<GridPosition> freeCells;

   public HexBoard(BaseScreen screen) {
      this.screen = screen;
      this.rows = 11;
      this.cols = 7;
      this.tiles = new BouquetSlot[this.rows][this.cols];
      this.group = new ArrayList<>(77);
      this.animatedSlots = new ArrayList<>(77);
      this.freeCells = new ArrayList<>(77);
   }

   /**
    * Twice the triangle's area, truncated to int. cellAt compares these values to decide whether a
    * point lies inside a triangle.
    */
   private static int doubleArea(Vector3 p1, Vector3 p2, Vector3 p3) {
      return (int)Math.abs(
         (p1.x - p3.x) * (p2.y - p3.y)
            + (p2.x - p3.x) * (p3.y - p1.y)
      );
   }

   // Maps a touch point to a hexagon cell; ambiguous areas are resolved by triangle tests
   public static GridPosition cellAt(Vector3 point) {
      if (point.y < GameConstants.boardOrigin.y || point.x < GameConstants.boardOrigin.x) {
         return null;
      } else {
         // Coarse grid of 80x67 px cells, shifted by (40, 33) from the board origin. For example,
         // a point 130 px right and 100 px below the origin gives row 1 and column 1.
         int row = (int)(point.y - GameConstants.boardOrigin.y - 33.0F) / 67;
         int column = (int)(point.x - GameConstants.boardOrigin.x - 40.0F) / 80;
         if (row < 0 || column < 0) {
            return null;
         } else if (row % 2 == 0 && column % 2 == 0 || row % 2 != 0 && column % 2 != 0) {
            column /= 2;
            if (row >= 0 && column >= 0 && row < 11 && column < (row % 2 == 0 ? 7 : 6)) {
               return new GridPosition(row, column);
            } else {
               return null;
            }
         } else {
            int top = (int)(row * 67 + GameConstants.boardOrigin.y + 33.0F);
            int left = (int)(column * 80 + GameConstants.boardOrigin.x + 40.0F);
            Vector3 topLeft = new Vector3((float)left, (float)top, 0.0F);
            Vector3 topRight = new Vector3((float)left + 80.0F, (float)top, 0.0F);
            Vector3 bottomLeft = new Vector3((float)left, (float)top + 67.0F, 0.0F);
            Vector3 bottomRight = new Vector3((float)left + 80.0F, (float)top + 67.0F, 0.0F);
            // A point is inside a triangle when its three sub-triangle areas sum to the whole
            // area. The +1 and the tolerance of 3 absorb integer truncation.
            boolean inUpperLeft = Math.abs(
               doubleArea(topLeft, topRight, bottomLeft)
                     - (
                        doubleArea(topLeft, topRight, point)
                           + doubleArea(topLeft, point, bottomLeft)
                           + doubleArea(topRight, point, bottomLeft)
                           + 1
                     )
               ) < 3;
            boolean inLowerLeft = Math.abs(
               doubleArea(topLeft, bottomRight, bottomLeft)
                     - (
                        doubleArea(topLeft, bottomRight, point)
                           + doubleArea(topLeft, point, bottomLeft)
                           + doubleArea(bottomRight, point, bottomLeft)
                           + 1
                     )
               ) < 3;
            column /= 2;
            // Inside both left triangles means the left wedge of the coarse cell. On odd rows,
            // that wedge belongs to the hex one column to the left.
            if (inUpperLeft && inLowerLeft) {
               if (row % 2 != 0) {
                  column--;
               }
            } else if (inUpperLeft) {
               row--;
            } else if (inLowerLeft) {
               row++;
            } else {
               // If the point is not in either left triangle, it must lie in the top-right
               // triangle; outside that as well, no cell is hit.
               if (
                  Math.abs(
                     doubleArea(topLeft, topRight, bottomRight)
                        - (
                           doubleArea(topLeft, topRight, point)
                              + doubleArea(topLeft, point, bottomRight)
                              + doubleArea(topRight, point, bottomRight)
                              + 1
                        )
                  ) >= 3
               ) {
                  return null;
               }

               if (row % 2 == 0) {
                  column++;
               }
            }

            // Rejects indices that fall off the board, including column 6 on odd rows.
            if (row >= 0 && column >= 0 && row < 11 && column < (row % 2 == 0 ? 7 : 6)) {
               return new GridPosition(row, column);
            } else {
               return null;
            }
         }
      }
   }

   public final BouquetSlot tileAt(int row, int column) {
      // Has no range check, unlike the GridPosition overload, which returns null outside 11x7.
      return this.tiles[row][column];
   }

   public final BouquetSlot tileAt(GridPosition position) {
      return position.row >= 0 && position.row < this.rows && position.column >= 0 && position.column < this.cols
         ? this.tiles[position.row][position.column]
         : null;
   }

   public final void reset() {
      this.group.clear();
      this.bonus = 0;
   }

   public final void removeTilesOf(Integer itemId) {
      // Only marks matching slots for animation; they stay on the board until removeAnimated
      // clears them.
      for (byte row = 0; row < 11; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? 7 : 6);

         for (byte column = 0; column < rowLength; column++) {
            BouquetSlot slot;
            if ((slot = this.tiles[row][column]) != null && slot.itemId.equals(itemId)) {
               this.addAnimated(slot);
            }
         }
      }
   }

   public final void load(List<CellData> cells) {
      for (byte row = 0; row < this.rows; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? this.cols : this.cols - 1);

         for (byte column = 0; column < rowLength; column++) {
            // Existing slots are reset and their cells emptied before the snapshot is applied, so
            // no old item survives.
            if (this.tiles[row][column] != null) {
               this.clearTile(this.tiles[row][column]);
               this.tiles[row][column] = null;
            }
         }
      }

      for (CellData cell : cells) {
         Integer itemId = cell.itemId;
         // Each cell gets a pooled slot whose sprite is chosen by wrapIndex of its item id. The
         // input is the same shape that snapshot produces.
         this.tiles[cell.row][cell.column] = this.screen.getSlotPool().acquire();
         this.tiles[cell.row][cell.column]
            .setItem(
               itemId,
               this.screen.getRegions().get(GameScreen.wrapIndex(itemId)),
               this.screen.getShadowRegion(),
               new GridPosition(cell.row, cell.column)
            );
      }
   }

   public final void place(GridPosition position, BouquetSlot slot) {
      this.tiles[position.row][position.column] = slot;
      slot.gridPos = position;
   }

   public final void moveTo(BouquetSlot slot, GridPosition target) {
      GridPosition previous = slot.gridPos;
      this.tiles[slot.gridPos.row][slot.gridPos.column] = null;
      this.tiles[target.row][target.column] = slot;
      // targetPos keeps the old cell so the animation can run from there to the new one.
      slot.targetPos = previous;
      slot.gridPos = target;
      this.addAnimated(slot);
   }

   /**
    * Exchanges positions in both the grid and the slots, recording the old cells in targetPos.
    * Unlike moveTo, it adds neither slot to animatedSlots.
    */
   public final void swap(BouquetSlot first, BouquetSlot second) {
      GridPosition firstPos = first.gridPos;
      GridPosition secondPos = second.gridPos;
      first.targetPos = firstPos;
      second.targetPos = secondPos;
      first.gridPos = secondPos;
      second.gridPos = firstPos;
      this.tiles[firstPos.row][firstPos.column] = second;
      this.tiles[secondPos.row][secondPos.column] = first;
   }

   public final boolean tryCollect(BouquetSlot start) {
      this.group.clear();
      // A fresh visited matrix per call lets the same cells be flood-filled again on the next
      // attempt.
      this.visited = new boolean[this.rows][this.cols];
      this.groupId = start.itemId;
      this.collectGroup(start.gridPos.row, start.gridPos.column);
      // Groups smaller than five leave bonus unchanged and animate nothing, though group still
      // holds the partial result.
      if (this.group.size() >= 5) {
         this.bonus = this.bonusScore();
         Iterator<BouquetSlot> iterator = this.group.iterator();

         while (iterator.hasNext()) {
            BouquetSlot slot = iterator.next();
            this.addAnimated(slot);
         }

         return true;
      } else {
         return false;
      }
   }

   private void collectGroup(int row, int column) {
      // Recursion handles three neighbours, and the fourth is followed by looping with new
      // coordinates. The walk stops at the edge, at an empty cell, at a visited cell, or at a
      // different item. A different item is still marked visited, so it is not rechecked in this
      // fill.
      while (row >= 0
         && column >= 0
         && row < this.rows
         && column < this.cols
         && this.tiles[row][column] != null
         && !this.visited[row][column]) {
         this.visited[row][column] = true;
         BouquetSlot slot = this.tiles[row][column];
         if (this.groupId.equals(slot.itemId)) {
            this.group.add(slot);
            GridPosition position = slot.gridPos;
            // Even rows link to (r-1, c-1), (r-1, c), (r+1, c) and (r+1, c-1). Odd rows link to
            // (r-1, c), (r-1, c+1), (r+1, c+1) and (r+1, c). Cells in the same row are never
            // treated as neighbours.
            if (position.row % 2 == 0) {
               this.collectGroup(position.row - 1, position.column - 1);
               this.collectGroup(position.row - 1, position.column);
               this.collectGroup(position.row + 1, position.column);
               row = position.row + 1;
               column = position.column - 1;
            } else {
               this.collectGroup(position.row - 1, position.column);
               this.collectGroup(position.row - 1, position.column + 1);
               this.collectGroup(position.row + 1, position.column + 1);
               row = position.row + 1;
               column = position.column;
            }
         } else {
            return;
         }
      }
   }

   public final List<GridPosition> emptyCells() {
      this.freeCells.clear();

      for (byte row = 0; row < this.rows; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? this.cols : this.cols - 1);

         for (byte column = 0; column < rowLength; column++) {
            if (this.tiles[row][column] == null) {
               this.freeCells.add(new GridPosition(row, column));
            }
         }
      }

      return this.freeCells;
   }

   public final void addAnimated(BouquetSlot slot) {
      if (slot != null) {
         this.animatedSlots.add(slot);
      }
   }

   public final int countEmpty() {
      int count = 0;

      for (byte row = 0; row < this.rows; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? this.cols : this.cols - 1);

         for (byte column = 0; column < rowLength; column++) {
            if (this.tiles[row][column] == null) {
               count++;
            }
         }
      }

      return count;
   }

   public final boolean isAnimated(BouquetSlot slot) {
      // A linear search by equality, so its cost grows with the number of queued slots.
      return this.animatedSlots.indexOf(slot) >= 0;
   }

   public final void finishAnimations() {
      Iterator<BouquetSlot> iterator = this.animatedSlots.iterator();

      while (iterator.hasNext()) {
         BouquetSlot slot = iterator.next();
         // Settles every queued slot, then empties the queue.
         slot.updatePosition();
      }

      this.animatedSlots.clear();
   }

   public final void resetLinks() {
      Iterator<BouquetSlot> iterator = this.animatedSlots.iterator();

      while (iterator.hasNext()) {
         BouquetSlot slot = iterator.next();
         // Drops the animation origins but keeps the slots queued.
         slot.targetPos = null;
      }
   }

   // Score grows as an arithmetic progression for every item beyond the minimum group of five
   private int bonusScore() {
      if (this.group.size() < 5) {
         return 0;
      } else {
         int id = this.groupId.intValue();
         // For id 2 and a group of 7, extra is 3. The progression 3 + 4 + 5 gives 12, and 2*4 + 4
         // adds 12, for 24. A group of 5 with id 0 scores 1 + 4 = 5.
         int extra = this.group.size() - 5 + 1;
         return (id + 1 + (id + 1 + extra - 1)) * extra / 2 + id * 4 + 4;
      }
   }

   private void clearTile(BouquetSlot slot) {
      GridPosition position = slot.gridPos;
      // The slot in the grid at this position is reset, then the cell is emptied, which marks the
      // slot as no longer in use.
      BouquetSlot tile = this.tiles[position.row][position.column];
      tile.itemId = null;
      tile.region = null;
      tile.shadowRegion = null;
      tile.gridPos = null;
      tile.targetPos = null;
      tile.inUse = false;
      this.tiles[position.row][position.column] = null;
   }

   public final void removeCollected() {
      // bonusScore is positive only when the current group has at least five slots, so smaller
      // groups are left in place.
      if (this.bonusScore() > 0) {
         Iterator<BouquetSlot> iterator = this.group.iterator();

         while (iterator.hasNext()) {
            BouquetSlot slot = iterator.next();
            this.clearTile(slot);
         }
      }
   }

   public final List<CellData> snapshot() {
      List<CellData> cells = new LinkedList<>();

      for (byte row = 0; row < this.rows; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? this.cols : this.cols - 1);

         for (byte column = 0; column < rowLength; column++) {
            if (this.tiles[row][column] != null) {
               cells.add(new CellData(row, column, this.tiles[row][column].itemId.intValue()));
            }
         }
      }

      return cells;
   }

   public final List<Integer> distinctGroupIds() {
      List<Integer> ids = new ArrayList<>(6);

      for (byte row = 0; row < this.rows; row++) {
         byte rowLength = (byte)(row % 2 == 0 ? this.cols : this.cols - 1);

         for (byte column = 0; column < rowLength; column++) {
            if (this.tiles[row][column] != null) {
               Integer id = this.tiles[row][column].itemId;
               if (ids.indexOf(id) == -1) {
                  ids.add(id);
               }
            }
         }
      }

      // Sorted in descending order, so the highest item id comes first.
      Collections.sort(ids, new Comparator<Integer>() {
         @Override
         public final int compare(Integer first, Integer second) {
            return second - first;
         }
      });
      return ids;
   }

   public final void removeAnimated() {
      Iterator<BouquetSlot> iterator = this.animatedSlots.iterator();

      while (iterator.hasNext()) {
         BouquetSlot slot = iterator.next();
         // Every queued slot is removed from the board, then the queue is emptied.
         this.clearTile(slot);
      }

      this.animatedSlots.clear();
   }
}
