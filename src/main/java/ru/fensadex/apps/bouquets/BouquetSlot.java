package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

// ==================================================
public final class BouquetSlot
{
    // ============
    // Поля
    // ============
    // Состояние слота
    boolean inUse;
    /**
     * Null while the slot holds no item.
     */
    public Integer itemId;
    public GridPosition gridPos;
    public GridPosition targetPos;
    // Параметры отрисовки
    private float x, y;
    private float originX, originY;
    private float width, height;
    private float scale;
    private float rotation;
    // Ссылки на регион элемента в атласе
    public TextureAtlas.AtlasRegion region;
    /**
     * Drawn at a fixed offset under the item, so it must be set before draw is called.
     */
    TextureAtlas.AtlasRegion shadowRegion;

    // ============
    // Конструкторы
    // ============
    public BouquetSlot()
    {
        this.inUse = false;
        this.itemId = null;
        this.region = null;
        this.shadowRegion = null;
        this.gridPos = null;
        this.targetPos = null;
    };

    // ============
    // Геттеры
    // ============
    public final float getWidth()
    {
        // Throws if region is null, so a slot must get an item before its size is read.
        return region.getRegionWidth();
    };

    public final float getHeight()
    {
        return region.getRegionHeight();
    };

    // ============
    // Методы
    // ============

    // Установка физического положения слота в столбце сетки
    public final void updatePosition()
    {
        width = getWidth();
        height = getHeight();
        // Cells are 160 wide and odd rows shift right by 80, giving a staggered grid; the item is
        // centred in its cell. For example, row 1, column 2 with width 100 gives boardOrigin.x +
        // 80 + 320 + 30.
        x = GameConstants.boardOrigin.x + (gridPos.row % 2 != 0 ? 80 : 0) + gridPos.column * 160 + (160 - width) / 2;
        // Rows are 67 apart while cells are 134 tall, so neighbouring rows overlap by half; the
        // item is centred vertically in its 134-pixel cell.
        y = GameConstants.boardOrigin.y + gridPos.row * 67 + (134 - height) / 2;
        // Resets any origin, scale and rotation set earlier by setDrawData.
        originX = 0f;
        originY = 0f;
        scale = 1f;
        rotation = 0f;
    };

    // Параметры отрисовки
    public final void setDrawData(float x, float y, float originX, float originY, float width, float height, float scale, float rotation)
    {
        // Overrides the grid placement until updatePosition or setItem is called again.
        this.x = x;
        this.y = y;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.rotation = rotation;
    };

    // Рисуем
    public final void draw(SpriteBatch batch)
    {
        // The shadow is drawn first so the item covers it; it is neither scaled nor rotated.
        batch.draw(shadowRegion, x + 22, y + 84);
        batch.draw(region, x, y, originX, originY, width, height, scale, scale, rotation);
    };

    // Устанавливаем атрибуты слота из данных.
    public final void setItem(Integer id, TextureAtlas.AtlasRegion region, TextureAtlas.AtlasRegion shadowRegion, GridPosition gridPos)
    {
        this.itemId = id;
        this.region = region;
        this.shadowRegion = shadowRegion;
        this.gridPos = gridPos;
        // Position is derived from gridPos, so gridPos must be non-null here.
        updatePosition();
    };
};
// ==================================================
