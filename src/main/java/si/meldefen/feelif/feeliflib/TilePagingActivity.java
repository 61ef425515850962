/*
 * Splits tiles into pages that each fill one grid and shows one page at a time on the inherited
 * grid. addTileToLastPosition appends to the page being filled, tracked by lastPage, and opens a
 * new page once the current one holds gridWidth times gridHeight tiles. setCurrentPage clears the
 * grid, lays the chosen page's tiles out cell by cell through this class's setTileOnGrid, redraws,
 * speaks the page number and calls the onPageSwitch hook. Page-switch gestures, the info gesture,
 * handlePrevious and handleNext move between pages, and hovering a tile plays its sound or a beep
 * once until the touch ends.
 */
package si.meldefen.feelif.feeliflib;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TilePagingActivity extends TileGridActivity
{

    private static final String TAG = TilePagingActivity.class.getSimpleName();
    //page switch
    ArrayList<ArrayList<Tile>> pages;
    //helper statuses
    public boolean mSpeakOnResume = true;

    //==================/// grid ///==================
    //defines
    private int currentPage = 0;//currently shown page

    //status
    private int lastPage = 0;//last used page

    //grid status
    private boolean     gridStretch = false;
    /**
     * These private fields hide the parent's fields of the same names; this class's setters, clear
     * and setTileOnGrid use these copies, while the parent's setGridOffset and getters act on its
     * own.
     */
    private int gridOffsetX = 0, gridOffsetY = 0;


    /**
     * Cursors for this class's setTileOnGrid, with the same meaning as in the parent.
     */
    private int lastColumn = 0;
    private int lastRow = 0;
    private int lastY = 0;

    private int tileSpacingX = 1;
    private int tileSpacingY = 1;

    @Override
    public void onResume() {
        super.onResume();
        // mSpeakOnResume gates the page announcement each time the activity resumes.
        if (mSpeakOnResume)
            sayInfo();
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        // The parent's onCreate has already sized the grid, so pages can be filled right after
        // this method.
        super.onCreate(savedInstanceState);

        pages = new ArrayList<>();
        //create first page
        pages.add( new ArrayList<Tile>() );

        setGridStretch( false );

        // Device gestures for left and right page switches and the info gesture are routed to the
        // handlers below.
        getFeelifInstance().setPageSwitch( new Feelif.OnPageSwitch() {
            @Override
            public void onLeftPageSwitch() {
                //left page switch
                handleLeftPageSwitch();
            }

            @Override
            public void onRightPageSwitch() {
                //right page switch
                handleRightPageSwitch();
            }
        } );

        getFeelifInstance().setInfoGestListener( new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                sayInfo();
            }
        } );

        Log.d(TAG, "Created");
    }

    private void handleLeftPageSwitch()
    {
        Log.d(TAG, "page left switch , trying to: cur page: "+ getCurrentPageNumber());
        // Does nothing on the first page.
        if (getCurrentPageNumber() > 0) {
            setCurrentPage(currentPage - 1);
            Log.d(TAG, " now page: "+ getCurrentPageNumber());
        }
    }

    private void handleRightPageSwitch() {
        Log.d(TAG, "page right switch , trying to: cur page: "+ getCurrentPageNumber());
        // Does nothing on the last page, whose index is pages.size() - 1.
        if ((getCurrentPageNumber() < pages.size() - 1)) {
            setCurrentPage(currentPage + 1);
            Log.d(TAG, " now page: "+ getCurrentPageNumber());
        }
    }
    @Override
    public void handlePrevious() {
        // The page changes first, then the parent's handling runs.
        handleLeftPageSwitch();
        super.handlePrevious();
    }

    @Override
    public void handleNext() {
        handleRightPageSwitch();
        super.handleNext();
    }

    /**
     * Adds num pages after those already there, so with the first page from onCreate,
     * setNumPages(2) gives three pages.
     */
    public void setNumPages( int num )
    {
        for( int i =0;i<num;i++)
        {
            pages.add( new ArrayList<Tile>() );
        }
    }

    public int getNumOfTilesOnCurrPage()
    {
        return pages.get( currentPage ).size();
    }

    public ArrayList<Tile> getPage( int pageNum )
    {
        return pages.get( pageNum );
    }

    public int getCurrentPageNumber()
    {
        return currentPage;
    }

    public int getTotalPageNumber()
    {
        return pages.size();
    }

    @Override
    public void clear()
    {
        // The parent's clear resets its own cursors; this class's cursors are separate fields and
        // are reset here too.
        super.clear();
        lastColumn = 0;
        lastRow = 0;
        lastY = 0;
    }

    /**
     * pageNum must be from 0 to pages.size() - 1. Tiles are mapped to cells in their page-list
     * order, row by row: with width 4, tile 6 goes to x = 2, y = 1.
     */
    public void setCurrentPage( int pageNum )
    {
        //drop the previous stuff
        clear();

        // Drops any selection left over from the tiles just cleared.
        selectedTile = null;

        // This local hides the lastPage field and holds the page shown before the switch.
        int lastPage = currentPage;
        currentPage = pageNum;

        Log.d(TAG, "setCurrentPage: items = "+pages.get(pageNum).size() );
        //copy data to current tiles
        for( int i = 0;i<pages.get(pageNum).size();i++)
        {
            Tile t = pages.get(pageNum).get( i );//from selected page
            Log.d(TAG, "setCurrentPage: tile = "+i);
            Log.d(TAG, "setCurrentPage: x = "+(i%getGridWidth())+", y = "+(i/getGridWidth()));
            // Dynamic dispatch runs this class's setTileOnGrid, so a tile's layout is computed
            // only the first time it is shown.
            setTileOnGrid(i%getGridWidth(), i/getGridWidth(), t);
        }

        invalidate();

        // Showing the same page again redraws it without speaking; onPageSwitch runs either way.
        if (lastPage != currentPage) {
            sayInfo();
        }

        onPageSwitch(lastPage, currentPage);
    }

    protected void sayInfo() {
        // Passes the page number counted from 1 and the total page count to the page_desc format
        // string.
        if (pages!=null&&pages.size()>0&&getCurrentPageNumber()>=0) {
            getFeelifInstance().TextToSpeech(String.format(getString(R.string.page_desc),
                    (getCurrentPageNumber() + 1), pages.size()));
        }
        else {
            getFeelifInstance().TextToSpeech(getString(R.string.page_desc_empty));
        }
    }

    @Override
    public void addTileToLastPosition( Tile tile)
    {
        // Fills the page at lastPage, which can differ from the page on screen. Example, 4 by 5
        // grid: the 21st tile finds page 0 full, moves lastPage to 1, creates that page if needed,
        // and the recursive call adds it there.
        ArrayList<Tile> curPage = pages.get( lastPage );
        if (curPage.size()>=getGridWidth()*getGridHeight()) {//create new page
            Log.d(TAG, "addTileToLastPosition: creating new page.");
            lastPage++;//go to next
            if (lastPage >= pages.size())
                pages.add( new ArrayList<Tile>() );
            //ok, now add
            addTileToLastPosition( tile );
        }else
        {
            Log.d(TAG, "addTileToLastPosition: adding.");
            // Only stored in the page list; it reaches the grid when setCurrentPage shows this
            // page.
            curPage.add( tile );//just add
        }

    }

    @Override
    public void setGridStretch(boolean stretch)
    {
        gridStretch = stretch;
    }

    @Override
    public void setTileSpacingX(int spacing)
    {
        tileSpacingX = spacing;
    }

    @Override
    public void setTileSpacingY(int spacing)
    {
        tileSpacingY = spacing;
    }

    /**
     * Same sizing and cursor placement as the parent's setTileOnGridNew, but done once per tile
     * and marked by isCreated. Tiles stay in the page lists across switches, so without the mark
     * their width and height, already in dots, would be multiplied again on each showing.
     */
    @Override
    public void setTileOnGrid( int x, int y, Tile tile)
    {
        Log.d(TAG, "setTileOnGrid: called.");
        Log.d(TAG, "setTileOnGrid: x = "+x+", y = "+y);
        if (x>=getGridWidth()||y>=getGridHeight()||x<0||y<0) {//invalid
            Log.d(TAG, "setTileOnGrid: returning...");
            return;
        }

        Log.d(TAG, "setTileOnGrid: Tile tileWidth = "+tile.getWidth());
        Log.d(TAG, "setTileOnGrid: Tile tileHeight = "+tile.getHeight());

        if (!tile.isCreated())//do only once...
        {

            //calculate new width
            int w = (int) Math.floor( (float) (calibration.getDotColumns()-gridOffsetX*2) / getGridWidth() );
            int tileW = tile.getWidth();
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

            if (x == 0)//reset on new line
            {
                lastColumn = 0;
            }
            if (lastY != y)
            {
                lastRow += (tile.getRow()+tile.getHeight()) + (y == 0 ? 0:tileSpacingY);
            }
            Log.d(TAG, "setTileOnGrid: lastRow = "+lastRow);
            tile.setColumn( (this.gridOffsetX + lastColumn) + (x != 0 ? tileSpacingX:0) );
            tile.setRow( (this.gridOffsetY + lastRow) );

            //column update
            lastColumn = tile.getColumn() + tile.getWidth();

            //mem x,y
            lastY = y;

            // Later showings reuse the stored column, row and size.
            tile.setIsCreated( true );
        }
        else
        {
            //keep cursors in step with the tile's stored position
            lastColumn = tile.getColumn() + tile.getWidth();
            // lastRow is kept without the offset, matching how it is added to gridOffsetY when a
            // tile is placed.
            lastRow = tile.getRow() - this.gridOffsetY;
            lastY = y;
        }
        // The tile is added and mapped on every showing, after the clear in setCurrentPage.
        int tileNumber = addTile(tile);
        tileMap[x][y] = tileNumber;
    }


    @Override
    public Tile getTileAtColRow( int column, int row )
    {
        Tile rezTile = null;
        try{
            // Same lookup as the parent: an out-of-range cell is logged and gives null.
            rezTile = getTile(tileMap[column][row]);
        }catch( Exception e)
        {
            Log.e(TAG, "getTileAtColRow: exception = "+e.getMessage() );
            e.printStackTrace();
        }
        return rezTile;
    }






    //=================================================================///one level below tiles///
    @Override
    protected void setFocus(Tile tile )
    {
        super.setFocus( tile);
    }

    @Override
    protected void clearFocus()
    {
        super.clearFocus();
    }

    /**
     * Empty hook for subclasses; the two pages are equal when a page is shown again.
     */
    public void onPageSwitch( int curPage, int newPage )
    {
        //do something when page switched
    }

    /**
     * Resets both filling and showing to one empty page; it does not call clear, so tiles already
     * on the grid stay until the next setCurrentPage.
     */
    public void reset()
    {
        currentPage = 0;
        lastPage = 0;
        pages.clear();
        pages.add( new ArrayList<Tile>() );
    }
    //==================================================///methods for touches///
    Tile tLastPlayedSound = null;
    /**
     * tLastPlayedSound holds the tile whose sound or beep last played, so moving within one tile
     * does not repeat it; hover up and a touch with no selected tile reset it.
     */
    @Override
    public void onTileHover( Tile tHovered )
    {
        super.onTileHover( tHovered );
        //play sound or beep, if not played previously

        if (tHovered != tLastPlayedSound) {
            // A non-empty sound file takes precedence over the beep; both branches record the
            // tile, so neither repeats while it stays hovered.
            if (tHovered.getFileToSound()!=null&&!tHovered.getFileToSound().equals(""))
            {
                tLastPlayedSound = tHovered;
                getFeelifInstance().playSound(tHovered.getFileToSound(), false);
            }else {
                tLastPlayedSound = tHovered;
                if (tHovered.isPlayBeep())
                    getFeelifInstance().playBeep(false);//single beep
            }
        }
    }

    @Override
    public void onTileHoverDown( Tile tHovered )
    {
        super.onTileHoverDown( tHovered );

        // Plays on every press without checking tLastPlayedSound, then records the tile so the
        // following hover does not replay it.
        if (tHovered.getFileToSound()!=null&&!tHovered.getFileToSound().equals(""))
        {
            tLastPlayedSound = tHovered;
            getFeelifInstance().playSound(tHovered.getFileToSound(), false);
        }else {
            tLastPlayedSound = tHovered;
            if (tHovered.isPlayBeep())
                getFeelifInstance().playBeep(false);//single beep
        }
    }

    @Override
    public void onTileHoverUp(Tile mHoveredTile) {
        super.onTileHoverUp(mHoveredTile);
        tLastPlayedSound = null;//for next press
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);//base handler
        // After the parent has handled the touch, no selected tile means the next hover plays
        // again.
        if (getCurrentSelectedTile()==null) {
            tLastPlayedSound = null;
        }
        return res;
    }
}
