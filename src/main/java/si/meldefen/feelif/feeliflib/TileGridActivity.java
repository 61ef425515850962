/*
 * Lays tiles out on a grid of cells over the dot display, with cell sizes taken from the
 * calibration's dot columns and rows. tileMap records, for each cell, the number that addTile
 * returned; getTileAtColRow and getColRowForTile translate between cells and tiles through it.
 * setTileOnGrid gives every cell an equal share of the dots. setTileOnGridNew instead scales each
 * tile's own width and height by a per-cell dot count and places tiles one after another using the
 * lastColumn, lastRow and lastY cursors. Those cursors expect tiles row by row with x rising, and
 * clear resets them together with the map.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Bundle;
import android.util.Log;

public class TileGridActivity extends TileActivity {

    private static final String TAG = TileGridActivity.class.getSimpleName();
    //==================/// grid ///==================
    //defines
    private int     gridWidth, gridHeight; //number of tiles
    private boolean gridStretch = false;

    /**
     * Indexed tileMap[x][y], column first; a cell that was never set holds 0.
     */
    public int [][] tileMap;

    private int     tileWidth, tileHeight;
    /**
     * Dot margins on each side; the size calculations subtract twice these values from the dot
     * count.
     */
    private int gridOffsetX = 0, gridOffsetY = 0;
    boolean verticalAlign = false;

    /**
     * Cursors for setTileOnGridNew: lastColumn is the dot just right of the previous tile, lastRow
     * the current grid row's dot row without the offset, lastY the previous tile's grid row.
     */
    private int lastColumn = 0;
    private int lastRow = 0;
    private int lastY = 0;

    /**
     * Dot gaps between neighbouring tiles; a positive value also lets a cell grow by one dot when
     * the wider cells plus gaps still fit.
     */
    private int tileSpacingX = 1;
    private int tileSpacingY = 1;

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so a subclass calling super.onCreate first starts with
        // this default grid and an empty tileMap.
        setGridSize(4);//default to 4
    }


    //set grid size by number of columns and keep aspect ratio with x,y dot spacing
    public void setGridSize(int columns){
        // Below 1 the display is taller than wide and the argument stays the column count;
        // otherwise it becomes the row count. Example, 30 by 40 dots and 4: ratio 0.75, rows =
        // floor(4 / 0.75) = 5, and 7/9 is not below 0.75, so the grid is 4 by 5.
        float ratio = (float) Feelif.getCalibrationSettings().getDotColumns()/ (float) Feelif.getCalibrationSettings().getDotRows();

        if (ratio < 1) {//taller than wide
            int rows = (int) Math.floor(columns * (1f/ratio) );
            Log.d(TAG, "onCreate: starting width = "+columns+", height = "+rows);
            // 2n-1 counts n cells plus the n-1 one-dot gaps between them; if that shape is
            // narrower than the display, a row is dropped.
            if (((float) (columns-1+columns)/ (float)(rows-1+rows)) < ratio)//ratio of current screen dots, allows 1dot spacing
            {
                Log.d(TAG, "onCreate: lowering height.");
                rows --;//lower height by 1
            }
            setGridSize(columns,rows);
        }else{
            // Example, 40 by 30 dots and 4: ratio about 1.33, width = floor(5.33) = 5, and 9/7 is
            // not above the ratio, so the grid is 5 wide and 4 high.
            int width = (int) Math.floor( columns * ratio );
            Log.d(TAG, "onCreate: starting width = "+width+", height = "+columns);
            if (((float) (width-1+width)/(float) (columns-1+columns)) > ratio)//ratio of current screen dots, allows 1dot spacing
            {
                Log.d(TAG, "onCreate: lowering width.");
                width --;//lower width by 1
            }
            setGridSize(width,columns);
        }
    }
    public void setGridStretch(boolean stretch)
    {
        gridStretch = stretch;
    }
    public void setTileHeight( int height )
    {
        tileHeight = height;
    }
    public void setTileWidth( int width )
    {
        tileWidth = width;
    }

    public int [][] getTileMap()
    {
        return tileMap;
    }

    public boolean isVerticalAlign() {
        return verticalAlign;
    }

    public Feelif.CalibrationSettings getCalibration() {
        return calibration;
    }

    public boolean isGridStretch() {
        return gridStretch;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getGridOffsetY() {
        return gridOffsetY;
    }

    public int getGridOffsetX() {
        return gridOffsetX;
    }

    /**
     * The count of tiles already added gives the next cell in row order: with width 4 and 5 tiles,
     * x = 5 % 4 = 1 and y = 5 / 4 = 1.
     */
    public void addTileToLastPosition( Tile tile)
    {
        //find out current x,y

        setTileOnGridNew( getTiles().size()%getGridWidth(), getTiles().size()/getGridWidth(), tile);
    }

    public void setTileSpacingX(int spacing)
    {
        tileSpacingX = spacing;
    }

    public void setTileSpacingY(int spacing)
    {
        tileSpacingY = spacing;
    }

    /**
     * The tile's own width and height act as cell counts multiplied by the dots per cell; spacing
     * is then taken off and, unless stretching is on, the tile becomes a square of the smaller
     * side. A cell outside the grid is ignored and nothing is added.
     */
    public void setTileOnGridNew( int x, int y, Tile tile)
    {
        Log.d(TAG, "setTileOnGrid: called.");
        Log.d(TAG, "setTileOnGrid: x = "+x+", y = "+y);
        if (x>=getGridWidth()||y>=getGridHeight()||x<0||y<0) {//invalid
            Log.d(TAG, "setTileOnGrid: returning...");
            return;
        }

        Log.d(TAG, "setTileOnGrid: Tile tileWidth = "+tile.getWidth());
        Log.d(TAG, "setTileOnGrid: Tile tileHeight = "+tile.getHeight());
        //calculate new width
        int w = (int) Math.floor( (float) (calibration.getDotColumns()-gridOffsetX*2) / getGridWidth() );
        int tileW = tile.getWidth();
        // Example, 30 dot columns, offset 0, width 4: w = 7, and 4*7 + 3*1 = 31 is over 30, so w
        // stays 7.
        if (this.tileSpacingX>0&&getGridWidth()*w + (getGridWidth()-1)*tileSpacingX <= calibration.getDotColumns())
            w ++;
        tileW *= w;
        //calculate new height
        int h = (int) Math.floor( (float) (calibration.getDotRows()-gridOffsetY*2) / getGridHeight() );
        int tileH = tile.getHeight();
        if (this.tileSpacingY>0&&getGridHeight()*h + (getGridHeight()-1)*tileSpacingY <= calibration.getDotRows())
            h ++;
        tileH *= h;


        Log.d(TAG, "setTileOnGrid: tileWidth = "+tileW);
        Log.d(TAG, "setTileOnGrid: tileHeight = "+tileH);

        //should we stretch?
        int baseH = tileH-tileSpacingY;
        // Continuing with 40 dot rows and height 5 (h = 8; 5*8 + 4 = 44 is over 40, so it stays
        // 8), a 1 by 1 tile gives baseW 6 and baseH 7, so without stretch it is 6 by 6.
        int baseW = tileW-tileSpacingX;
        if (!this.gridStretch) {
            tileH = Math.min(baseW, baseH);
            tileW = tileH;
        }else{
            tileH = baseH;
            tileW = baseW;
        }

        Log.d(TAG, "setTileOnGrid: tileWidth = "+tileW+", tileHeight = "+tileH);
        tile.setWidth(tileW);
        tile.setHeight(tileH);

        // Each new grid row starts again from the left edge.
        if (x == 0)//reset on new line
        {
            lastColumn = 0;
        }
        if (lastY != y)
        {
            // On a move to another grid row, the cursor grows by the tile's row as it stands
            // before setRow below, plus its new height, plus a gap unless y is 0.
            lastRow += (tile.getRow()+tile.getHeight()) + (y == 0 ? 0:tileSpacingY);
        }
        Log.d(TAG, "setTileOnGrid: lastRow = "+lastRow);
        // Example with offset 0 and tiles 6 wide: x = 0 lands at column 0 and sets lastColumn to
        // 6, and x = 1 lands at 6 + 1 = 7.
        tile.setColumn( (this.gridOffsetX + lastColumn) + (x != 0 ? tileSpacingX:0) );
        tile.setRow( (this.gridOffsetY + lastRow) );

        //column update
        lastColumn = tile.getColumn() + tile.getWidth();

        //mem x,y
        lastY = y;

        int tileNumber = addTile(tile);
        // getTileAtColRow later looks up this number.
        tileMap[x][y] = tileNumber;
    }

    /**
     * Overwrites the tileWidth and tileHeight fields, so values from setTileWidth and
     * setTileHeight do not survive a call.
     */
    public void setTileOnGrid( int x, int y, Tile tile)
    {
        if (x>=gridWidth||y>=gridHeight||x<0||y<0) return;//invalid
        tileWidth = (calibration.getDotColumns()-gridOffsetX*2)/gridWidth;
        tileHeight = (calibration.getDotRows()-gridOffsetY*2)/gridHeight;

        if (!this.gridStretch) {
            if (tileWidth>tileHeight) tileWidth = tileHeight;
            else if (tileHeight>tileWidth) tileHeight = tileWidth;
        }

        //horizontal centering offset
        int cS = verticalAlign ? (calibration.getDotColumns()-(tileWidth*gridWidth)) / 2 : 0;
        //create this tile
        tile.setWidth( tileWidth);
        tile.setHeight( tileHeight );

        // cS centres the grid horizontally when verticalAlign is set. Example, 30 by 40 dots on a
        // 4 by 5 grid: cells 7 by 8 square to 7, cS = (30 - 28) / 2 = 1, so tile x lands at column
        // 1 + 7x plus the offset.
        tile.setColumn( cS + gridOffsetX + tileWidth*x );
        tile.setRow( gridOffsetY + tileHeight*y );

        int tileNumber = addTile(tile);
        tileMap[x][y] = tileNumber;
    }

    public void setVerticalAlign( boolean verticalAlign )
    {
        this.verticalAlign = verticalAlign;
    }

    public Tile getTileAtColRow( int column, int row )
    {
        Tile rezTile = null;
        try{
            // An out-of-range column or row throws inside the try, is logged, and null is
            // returned.
            rezTile = getTile(tileMap[column][row]);
        }catch( Exception e)
        {
            Log.e(TAG, "getTileAtColRow: exception = "+e.getMessage() );
            e.printStackTrace();
        }
        return rezTile;
    }


    public void setGridSize(int width, int height )
    {
        Log.d(TAG, "setGridSize: width = "+width+", height = "+height);
        gridWidth = width;
        gridHeight = height;
        // The new array is zero-filled and drops all earlier cell numbers. setGridWidth and
        // setGridHeight resize this array and keep the cell numbers that still fit.
        tileMap = new int[gridWidth][gridHeight];
    }

    public void setGridHeight( int height )
    {
        gridHeight = height;
        resizeTileMap();
    }

    public void setGridWidth( int width )
    {
        gridWidth = width;
        resizeTileMap();
    }

    /**
     * Keeps the overlapping block of the old map: shrinking 4 by 5 to 3 by 5 copies columns 0 to 2
     * in full, and new cells are 0.
     */
    private void resizeTileMap()
    {
        int[][] old = tileMap;
        tileMap = new int[gridWidth][gridHeight];
        if (old == null) return;
        for (int i = 0; i < Math.min(old.length, gridWidth); i++)
            System.arraycopy(old[i], 0, tileMap[i], 0, Math.min(old[i].length, gridHeight));
    }

    public int getGridWidth()
    {
        return gridWidth;
    }
    public int getGridHeight()
    {
        return gridHeight;
    }

    public int[] getColRowForTile( Tile tile )
    {
        // Scans row by row and returns the first matching cell, or null; unset cells hold 0, so
        // they match a tile whose sequence number is 0.
        for( int j=0;j<gridHeight;j++)
        {
            for( int i=0;i<gridWidth;i++)
            {
                if (tileMap[i][j]==tile.getSeqNumber())
                {
                    return new int[]{i,j};
                }
            }
        }
        return null;
    }

    public void setGridOffset( int offX, int offY )
    {
        gridOffsetX = offX;
        gridOffsetY = offY;
    }

    @Override
    public void clear()
    {
        super.clear();
        lastColumn = 0;
        lastRow = 0;
        lastY = 0;
        // Cursors and map are reset together so the next setTileOnGridNew starts at the top-left.
        tileMap = new int[gridWidth][gridHeight];
    }

}
