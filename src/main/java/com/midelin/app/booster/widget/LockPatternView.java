package com.midelin.app.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user connects with a finger. The drawn cells are reported in order when
 * the finger lifts, whatever their number, and stay on screen in the current DisplayMode until
 * clearPattern() is called. With the "hide pattern" setting on, the path is not drawn except in
 * Wrong mode.
 */
public class LockPatternView extends View {

    private static final int GRID_SIZE = 3;
    // Time each cell takes to appear while the pattern is replayed in Animate mode.
    private static final int ANIMATE_CELL_MILLIS = 700;
    // A touch hits a cell within this fraction of the cell size from its centre.
    private static final float HIT_FACTOR = 0.35f;

    /**
     * One dot of the grid. The 9 instances are shared, so cells compare by identity and a pattern
     * can be rebuilt from rows and columns with of().
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[GRID_SIZE][GRID_SIZE];

        static {
            for (int i = 0; i < GRID_SIZE; i++) {
                for (int j = 0; j < GRID_SIZE; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row >= GRID_SIZE || column < 0 || column >= GRID_SIZE) {
                throw new IllegalArgumentException("row and column must be in 0.." + (GRID_SIZE - 1));
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Correct draws the path in the "right" colour, Wrong in red, Animate replays the held pattern
     * cell by cell.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Called when the finger lifts; the list is a copy the receiver may keep.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<>(GRID_SIZE * GRID_SIZE);
    private final boolean[][] patternDrawLookup = new boolean[GRID_SIZE][GRID_SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();

    private OnPatternListener onPatternListener;
    private DisplayMode patternDisplayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean patternInProgress = false;
    private boolean tactileFeedbackEnabled = false;
    private boolean hideLine = false;
    private long animatingPeriodStart;

    private int lineColorRight = 0xFF2196F3;
    private int lineColorWrong = 0xFFF44336;
    private int dotColor = 0xFFBDBDBD;

    // Last finger position, for the line from the last cell to the finger.
    private float inProgressX = -1;
    private float inProgressY = -1;
    private float cellWidth;
    private float cellHeight;
    private final float density;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(6 * density);
        readHideLine();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Colour of the path and the selected dots in Correct and Animate mode.
     */
    public void setLineColorRight(int color) {
        lineColorRight = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        patternDisplayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            animatingPeriodStart = SystemClock.elapsedRealtime();
        }
        invalidate();
    }

    /**
     * Clears the drawn pattern and returns to Correct mode. A clear posted for an earlier pattern
     * (e.g. 500 ms after Wrong) is ignored while a new one is being drawn, since touching down
     * already cleared the old one.
     */
    public void clearPattern() {
        if (patternInProgress) {
            return;
        }
        resetPattern();
    }

    /**
     * Also ends any gesture in progress, since its remaining touch events are now ignored.
     */
    public void disableInput() {
        inputEnabled = false;
        patternInProgress = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < GRID_SIZE; i++) {
            for (int j = 0; j < GRID_SIZE; j++) {
                patternDrawLookup[i][j] = false;
            }
        }
        patternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    // The setting can change in LockSettingActivity while this view lives, so it is read again on
    // each touch-down.
    private void readHideLine() {
        hideLine = PreferenceUtils.getInstance().getLockIsHideLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, 280 dp by default, otherwise the smaller of the two sizes given.
        int defaultSize = (int) (280 * density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) GRID_SIZE;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) GRID_SIZE;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleActionDown(MotionEvent event) {
        readHideLine();
        resetPattern();
        float x = event.getX();
        float y = event.getY();
        Cell hitCell = detectAndAddHit(x, y);
        if (hitCell != null) {
            patternInProgress = true;
            notifyPatternStarted();
            notifyCellAdded();
        } else {
            patternInProgress = false;
            notifyPatternCleared();
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
    }

    private void handleActionMove(MotionEvent event) {
        // Historical points keep fast swipes from skipping cells.
        int historySize = event.getHistorySize();
        for (int i = 0; i < historySize + 1; i++) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            int patternSizePreHitDetect = pattern.size();
            Cell hitCell = detectAndAddHit(x, y);
            if (hitCell != null && patternSizePreHitDetect == 0) {
                patternInProgress = true;
                notifyPatternStarted();
            }
            if (pattern.size() > patternSizePreHitDetect) {
                notifyCellAdded();
            }
            inProgressX = x;
            inProgressY = y;
        }
        invalidate();
    }

    private void handleActionUp() {
        if (!pattern.isEmpty()) {
            patternInProgress = false;
            notifyPatternDetected();
        }
        invalidate();
    }

    /**
     * Adds the cell under (x, y) if it is new, and first any unselected cell lying halfway
     * between it and the last cell (a straight jump over a dot selects that dot too).
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell lastCell = pattern.get(pattern.size() - 1);
            int dRow = cell.row - lastCell.row;
            int dColumn = cell.column - lastCell.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int fillInRow = lastCell.row + dRow / 2;
                int fillInColumn = lastCell.column + dColumn / 2;
                if (!patternDrawLookup[fillInRow][fillInColumn]) {
                    addCellToPattern(Cell.of(fillInRow, fillInColumn));
                }
            }
        }
        addCellToPattern(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private Cell checkForNewHit(float x, float y) {
        float hitRadius = Math.min(cellWidth, cellHeight) * HIT_FACTOR;
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                float dx = x - getCenterXForColumn(column);
                float dy = y - getCenterYForRow(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return patternDrawLookup[row][column] ? null : Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void notifyPatternStarted() {
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
    }

    private void notifyCellAdded() {
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void notifyPatternDetected() {
        if (onPatternListener != null) {
            // A copy, so clearPattern() does not empty a list the receiver keeps.
            onPatternListener.onPatternDetected(new ArrayList<>(pattern));
        }
    }

    private void notifyPatternCleared() {
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pattern.size();
        // In Animate mode only the first cells of the pattern show, one more every period.
        if (patternDisplayMode == DisplayMode.Animate && count > 0) {
            long elapsed = SystemClock.elapsedRealtime() - animatingPeriodStart;
            count = (int) ((elapsed / ANIMATE_CELL_MILLIS) % (pattern.size() + 1));
            postInvalidateOnAnimation();
        }

        boolean drawPath = !hideLine || patternDisplayMode == DisplayMode.Wrong;
        int pathColor = patternDisplayMode == DisplayMode.Wrong ? lineColorWrong : lineColorRight;
        float size = Math.min(cellWidth, cellHeight);
        float dotRadius = size * 0.08f;

        if (drawPath && count > 0) {
            linePaint.setColor(pathColor);
            linePath.rewind();
            for (int i = 0; i < count; i++) {
                Cell cell = pattern.get(i);
                float centerX = getCenterXForColumn(cell.column);
                float centerY = getCenterYForRow(cell.row);
                if (i == 0) {
                    linePath.moveTo(centerX, centerY);
                } else {
                    linePath.lineTo(centerX, centerY);
                }
            }
            // The open end follows the finger while drawing.
            if (patternInProgress && patternDisplayMode != DisplayMode.Animate) {
                linePath.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(linePath, linePaint);
        }

        boolean[] shown = new boolean[GRID_SIZE * GRID_SIZE];
        if (drawPath) {
            for (int i = 0; i < count; i++) {
                Cell cell = pattern.get(i);
                shown[cell.row * GRID_SIZE + cell.column] = true;
            }
        }
        selectedPaint.setColor(pathColor);
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                float centerX = getCenterXForColumn(column);
                float centerY = getCenterYForRow(row);
                if (shown[row * GRID_SIZE + column]) {
                    selectedPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(centerX, centerY, size * 0.3f, selectedPaint);
                    selectedPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX, centerY, dotRadius * 1.5f, selectedPaint);
                } else {
                    canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
                }
            }
        }
    }
}
