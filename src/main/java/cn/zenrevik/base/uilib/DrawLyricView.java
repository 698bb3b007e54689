/*
 * Draws a scrolling lyric list for the current track, highlights the line being sung, and lets the
 * user drag the list to pick a seek time. A ViewScroller started in reload calls onTick, which
 * runs syncLyricLine. syncLyricLine checks the player position against the LyricLine timings and
 * invalidates only when the highlighted index, scroll offset or in-line percent has changed.
 * onDraw then looks up the position again, moves scrollOffset forward through the OverScroller and
 * paints each visible row into a lineRect that shifts down one row at a time. onTouch and
 * scrollByDrag share dragging, dragDistance, scrollBaseY and seekTime with onDraw, and seek the
 * player on release. initViews registers with EventBus, so release must be called to detach.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

import event.EventBus;
import event.EventKeys;
import app.fm.PlayerInfo;
import app.music.placeholder.SentinelHolder;
import app.player.LyricDownloadListener;
import app.player.event.EmptyPlayerListener;
import app.skin.SkinManager;
import account.LyricManager;
import account.PlayerManager;
import app.activity.PlayController;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DensityUtil;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.kwmusiccar.R.styleable;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.service.PlayProxy;

import java.util.List;

public class DrawLyricView extends View implements View.OnTouchListener, ViewScroller.ScrollListener, LyricDownloadListener {
    /**
     * Called on ACTION_UP when the gesture never turned into a drag, and only if clickListener is
     * non-null.
     */
    public static interface OnLyricClickListener {
        void onClick(View v);
    }

    // 歌词显示在垂直中间位置
    private int anchorMode = 1;
    // 是否按视图高度调整行高
    private boolean fitToHeight = false;
    // 当前滚动显示歌词行是否渐变放大或缩小
    private boolean scaleCurrentLine = false;
    // 定时任务
    private ViewScroller scrollHelper;
    // 最小偏移像素差
    final int scrollPadding = 50;
    // 歌词文字画笔
    private Paint lyricPaint;
    // 歌词行高
    private int lineHeight;
    /**
     * Y position of the highlighted row's bottom edge once scrolling has settled (scrollOffset ==
     * lineHeight). onSizeChanged derives it from the view height, lineHeight and anchorMode.
     */
    private int lyricBaseY;
    /**
     * Line index highlighted by the last onDraw. syncLyricLine compares the fresh position against
     * it to decide whether to redraw.
     */
    private int highlightIndex = -1;
    /**
     * Index for which a one-line scroll was last started. updateScrollPosition starts a new
     * animation only when lyricPosition.index differs from it.
     */
    private int lastLyricIndex = -1;
    /**
     * Pixels, clamped to 0..lineHeight, by which the list has moved toward the current line.
     * lineHeight means settled, and 0 means the new line has just started to rise into place.
     */
    private int scrollOffset;
    @NonNull
    private OverScroller overScroller;
    // 滚动时间记录
    private long lastScrollTime;
    /**
     * syncLyricLine returns early until reload has set this. initViews calls reload, so it is true
     * once construction finishes.
     */
    private boolean ready = false;
    private int lyricColor = SkinManager.getInstance().getColor(R.color.lyric);
    private int highlightColor = SkinManager.getInstance().getColor(R.color.current_lyric);
    private float lyricTextSize;
    private float curLyricTextSize;
    /**
     * True draws each line in one pass. False splits the highlighted line at lyricPosition.percent
     * into a highlighted part and a plain part. It stays true for good once lowMemory is set.
     */
    boolean isLrc = false;
    boolean lowMemory = false;
    private int currentColor = SkinManager.getInstance().getColor(R.color.current_lyric);
    private int alignMode = 0;
    private View.OnTouchListener externalTouchListener = null;
    /**
     * Last search status seen by syncLyricLine, where a change triggers one redraw. onTouch
     * accepts drag moves only while it is SUCCESS.
     */
    LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
    private float scrollBaseY = -1;
    /**
     * Shared output of LyricLine.findPosition for onDraw, the drag code and syncLyricLine. Its
     * index and percent hold whatever the most recent call wrote.
     */
    final LyricsDefine.LyricPosition lyricPosition = new LyricsDefine.LyricPosition();
    // 是否正在拖动歌词
    private boolean dragging = false;
    /**
     * Y of ACTION_DOWN, then moved to the Y where the drag threshold was crossed, so that
     * dragDistance starts at zero and the list does not jump.
     */
    private float touchDownY;
    private float dragDistance;
    /**
     * Target time in milliseconds worked out during a drag. drawTimeLabels shows it, and ACTION_UP
     * sends it to the player.
     */
    private int seekTime;
    /**
     * Player position and highlighted index taken when the drag began. Every seekTime
     * interpolation is anchored on them.
     */
    private int startPos;
    private int startIndex;
    private Paint timePaint;

    public DrawLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setAlignMode runs before initViews, so the value read here decides the Paint alignment
        // chosen there. Later setAlignMode calls only change the field.
        TypedArray tyAry = context.obtainStyledAttributes(attrs, styleable.DrawLyricView);
        try {
            setAlignMode(tyAry.getInt(styleable.DrawLyricView_alignMode, 0));
            anchorMode = tyAry.getInt(styleable.DrawLyricView_anchorMode, 1);
            fitToHeight = tyAry.getBoolean(styleable.DrawLyricView_fitToHeight, false);
            scaleCurrentLine = tyAry.getBoolean(styleable.DrawLyricView_scaleCurrentLine, true);
        } catch (Exception e) {
        } finally {
            tyAry.recycle();
        }
        // initViews loads lineHeight and the text sizes, which onSizeChanged relies on.
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int height = super.getHeight();

        // Example with height 400 and lineHeight 80: anchorMode 0 gives 240, 1 gives 200, 2 gives
        // 120, and -1 gives 280.
        if (anchorMode == 0) {
            // 歌词垂直居中 保证中间歌词行基线 含垂直间距
            lyricBaseY = height / 2 + lineHeight / 2;
        } else if (anchorMode > 0) {
            // 大于 0 时基线从中间上移 (anchorMode - 1) 行
            lyricBaseY = height / 2 - lineHeight * (anchorMode - 1);
        } else {
            // 小于 0 时基线从中间下移 -anchorMode 行
            lyricBaseY = height / 2 - lineHeight * anchorMode;
        }

        // Rescales lineHeight so a whole number of rows fills the height, and scales both text
        // sizes by the same ratio so the text keeps its proportion to the row.
        if (fitToHeight) {
            int newLineHeight = 0;
            // Keeps an odd row count so that one row sits in the middle. Example: height 400 and
            // lineHeight 90 give count 4 with space 40, which is not under 30, so count becomes 5
            // and the height 80. Height 500 and lineHeight 80 give count 6 with space 20, which is
            // under 26 with count above 4, so count becomes 5 and the height 100.
            if (anchorMode == 0) {
                int space = height % lineHeight;
                int count = height / lineHeight;
                if (count % 2 == 0) {
                    if (space < lineHeight / 3 && count > 4) {
                        count--;
                        newLineHeight = height / count;
                    } else {
                        count++;
                        newLineHeight = height / count;
                    }
                } else {
                    newLineHeight = (int) (height / count);
                }
            } else {
                // Checks the remainder of the upper half only. Example: height 400 and lineHeight
                // 90 give a remainder of 20, under 45, so 400/4 = 100. With lineHeight 70 the
                // remainder is 60, so count goes from 5 to 6 and the height becomes 66.
                int space = (height / 2) % lineHeight;
                int count = height / lineHeight;
                if (space < lineHeight / 2 && count > 0) {
                    newLineHeight = (int) (height / count);
                } else {
                    count++;
                    newLineHeight = (int) (height / count);
                }
            }
            if (newLineHeight > height) {
                newLineHeight = height;
            }
            // Example: a new height of 80 over 90 gives a factor of about 0.889, applied to
            // lyricTextSize and curLyricTextSize.
            float factor = (float) newLineHeight / (float) lineHeight;
            lineHeight = newLineHeight;
            lyricTextSize *= factor;
            curLyricTextSize *= factor;
        }
    }

    /**
     * Set when the event was already handed to externalTouchListener inside the try, so the
     * finally block does not forward it a second time.
     */
    private boolean touchConsumed = false;

    // 拖动歌词滚动
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true on ACTION_DOWN so that the MOVE and UP events of the gesture reach this
        // view. The finally block still gives each unconsumed event to the outer listener.
        touchConsumed = false;
        try {
            LyricLine lyricLine = LyricManager.getInstance().getLyrics();
            if (lyricLine == null) {
                // With no lyrics loaded, the whole gesture goes to the outer listener and its
                // result is returned.
                if (externalTouchListener != null) {
                    touchConsumed = true;
                    return externalTouchListener.onTouch(v, event);
                }
                return false;
            }
            List<String> lineList = lyricLine.getLines();
            if (lineList == null || lineList.isEmpty()) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A DOWN that arrives during a drag is ignored. Otherwise any running line
                // animation stops so the list holds still under the finger.
                if (!dragging) {
                    stopScroll();
                    touchDownY = event.getY();
                }
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Drags are only allowed once a lyric search has succeeded.
                if (searchStatus != LyricsDefine.LyricsSearchStatus.SUCCESS) {
                    return false;
                }

                return scrollByDrag(event.getY());
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // No drag means a tap. The code falls through to return false, so the outer
                // listener also sees the UP.
                if (!dragging) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                } else {
                    dragging = false;
                    // The seek is only sent while the player is PLAYING. In every case the redraw
                    // puts the list back at the live position.
                    if (PlayerManager.getPlayer().getStatus() == PlayProxy.Status.PLAYING) {
                        PlayerManager.getPlayer().seek(seekTime);
                    }
                    invalidate();
                    return true;
                }
            }
            // A cancelled gesture ends the drag without seeking.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                invalidate();
            }
            return false;
        } finally {
            // 转发 touch 事件给父布局
            if (externalTouchListener != null && !touchConsumed) {
                externalTouchListener.onTouch(this, event);
            }
        }
    }

    /**
     * Stores the listener instead of replacing this view's own handler, which initViews set
     * through super. The listener then receives events through onTouch's forwarding.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.externalTouchListener = l;
    }

    private OnLyricClickListener clickListener;

    /**
     * 拖动歌词
     * 
     * @param curY 拖动的坐标
     * @return 是否处理了拖动
     */
    private boolean scrollByDrag(float curY) {
        if (!dragging) {
            if (Math.abs(curY - touchDownY) < 6) {
                return false;
            }

            touchDownY = curY;
            startIndex = lyricPosition.index;
            scrollBaseY = -startIndex * lineHeight - scrollOffset + lyricBaseY;
            startPos = PlayerManager.getPlayer().getCurrentPos();
            dragging = true;
        }

        dragDistance = curY - touchDownY;
        // Integer division truncates toward zero. With lineHeight 80, a drag of 200 gives offset 2
        // and arem 40, and a drag of -200 gives offset -2 and arem -40. ratio takes the absolute
        // value.
        int offset = (int) dragDistance / lineHeight; // 转换成歌词行的偏移
        int arem = (int) dragDistance % lineHeight;

        LyricLine lyricLine = LyricManager.getInstance().getLyrics();
        if (lyricLine == null) {
            return false;
        }
        // Refreshes lyricPosition from the live position. startIndex stays fixed for the whole
        // drag.
        lyricLine.findPosition(PlayerManager.getPlayer().getCurrentPos() + PlayController.getInstance().getDefaultMode(), lyricPosition);
        List<Integer> timeList = lyricLine.getTimeList();
        // Dragging down (positive) moves to earlier lines. A target past either end clamps
        // seekTime to 0 or to the track duration.
        int toIndex = startIndex - offset;
        if (toIndex < 0) {
            seekTime = 0;
            invalidate();
            return true;
        } else if (toIndex > timeList.size() - 1) {
            seekTime = PlayerManager.getPlayer().getDuration();
            invalidate();
            return true;
        }

        double ratio = Math.abs(arem * 1.0 / lineHeight);
        if (dragDistance > 0) {
            // An index below 0 means playback is before the first timed line.
            if (startIndex < 0) {
                seekTime = 0;
            } else {
                if (offset == 0) {
                    // Moves back from startPos toward the start of the current line. With startPos
                    // 12000, line start 10000 and ratio 0.5, seekTime is 11000.
                    seekTime = startPos - (int) (ratio * (startPos - timeList.get(startIndex)));
                } else {
                    int endPos;
                    if (toIndex >= timeList.size() - 1) {
                        endPos = PlayerManager.getPlayer().getDuration();
                    } else {
                        endPos = timeList.get(toIndex + 1);
                    }

                    // Starts at the start of the line after toIndex and moves back toward
                    // toIndex's start. With 5000 and 8000 and ratio 0.25, seekTime is 7250.
                    seekTime = (int) (endPos - (endPos - timeList.get(toIndex)) * ratio);
                }
            }
        } else {
            // Dragging up from the last line interpolates toward the duration, or goes straight to
            // the duration once a full row has been passed.
            if (startIndex >= timeList.size() - 1) {
                // 当前即是最后一个歌词
                PlayerInfo info = PlayerManager.getPlayer();
                if (info != null) {
                    if (offset == 0) {
                        seekTime = startPos + (int) (ratio * (info.getDuration() - startPos));
                    } else {
                        seekTime = info.getDuration();
                    }
                }
            } else {

                if (offset == 0) {
                    // Moves forward from startPos toward the next line's start. With 12000 and
                    // 16000 and ratio 0.5, seekTime is 14000.
                    seekTime = startPos + (int) (ratio * (timeList.get(startIndex + 1) - startPos));
                    invalidate();
                    return true;
                }
                // This local shadows the field startPos. It holds the start of the target line,
                // and the duration stands in as the end when that line is the last one.
                int startPos;
                int endPos;
                if (toIndex == timeList.size() - 1) {
                    startPos = timeList.get(toIndex);
                    endPos = PlayerManager.getPlayer().getDuration();
                } else {
                    startPos = timeList.get(toIndex);
                    endPos = timeList.get(toIndex + 1);
                }
                seekTime = (int) (startPos + (endPos - startPos) * ratio);
            }
        }
        invalidate();
        return true;
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // Registers this view for lyric download callbacks and musicListener for player events.
        // release detaches both.
        EventBus.getInstance().attach(SentinelHolder.LYRIC_OBSERVER, this);

        EventBus.getInstance().attach(EventKeys.PLAYER_OBSERVER, musicListener);

        scrollHelper = new ViewScroller(this);

        // Eases the one-line scroll that startScrollTo runs over 450 ms.
        overScroller =
                new OverScroller(getContext(),
                        PathInterpolatorCompat.create(0.3f, 0.98f, 1.0f, 1.0f));

        lyricPaint = new Paint();
        lyricPaint.setAntiAlias(true);
        lyricPaint.setColor(lyricColor);
        lyricPaint.setStrokeWidth(1);
        if (alignMode == 1) {
            lyricPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            lyricPaint.setTextAlign(Paint.Align.LEFT);
        }

        // Uses twice the dimension as the row height, falling back to the current-line text size
        // when the dimension resolves to 0 or less.
        lineHeight = getResources().getDimensionPixelOffset(R.dimen.lyric_line_high) * 2;
        if (lineHeight <= 0) {
            lineHeight = getResources().getDimensionPixelOffset(R.dimen.cur_lyric_textSize) * 2;
        }
        lyricTextSize = getResources().getDimension(R.dimen.lyric_textSize);
        curLyricTextSize = getResources().getDimension(R.dimen.cur_lyric_textSize);
        lyricPaint.setTextSize(lyricTextSize);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(currentColor);
        timePaint.setStrokeWidth(1);
        timePaint.setTextAlign(Paint.Align.LEFT);
        // Size of the drag time labels, with a DensityUtil value when the dimension is not
        // positive.
        float textSize = DimenUtils.getDimension(getContext(), R.dimen.x30);
        if (textSize > 0) {
            timePaint.setTextSize(textSize);
        } else {
            timePaint.setTextSize(DensityUtil.toPixels(10));
        }

        // Calls the super method because this class's override only stores external listeners.
        super.setOnTouchListener(this);

        searchStatus = LyricManager.getInstance().getSearchStatus();

        // Starts ticking and snaps the list to the current line.
        reload();
    }

    /**
     * When a track is removed, syncLyricLine runs at once instead of waiting for the next tick.
     */
    private final EmptyPlayerListener musicListener = new EmptyPlayerListener() {
        @Override
        public void onMusicRemoved(Music music) {
            // 更新歌词行
            syncLyricLine();
        }
    };

    /**
     * 
     * @param needFresh 是否需要进行刷新
     */
    private void updateCurrentLine(boolean needFresh) {
        // Snaps to the settled state with no animation and records the index, so that
        // updateScrollPosition does not animate toward a line that is already in place. It does
        // nothing if there are no lyrics or the position lookup fails.
        LyricLine lyricLine = LyricManager.getInstance().getLyrics();
        if (lyricLine == null
                || !lyricLine.findPosition(PlayerManager.getPlayer().getCurrentPos()
                        + PlayController.getInstance().getDefaultMode(), lyricPosition)) {
            return;
        }

        // 如果有歌词
        stopScroll();
        scrollOffset = lineHeight;
        lastLyricIndex = lyricPosition.index;
        if (needFresh) {
            invalidate();
        }
    }

    private void startScrollTo(int dx, int dy) {

        // Animates only when the previous scroll began more than 450 ms ago. Line changes that
        // come faster jump straight to dy, clamped to lineHeight, so animations do not stack up.
        if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 450) {
            overScroller.startScroll(0, 0, dx, dy, 450);
            postInvalidateOnAnimation();
        } else {
            stopScroll();
            scrollOffset = dy;
            if (dy > lineHeight) {
                scrollOffset = lineHeight;
            }
        }
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * 更新当前歌词行滚动信息
     */
    private void updateScrollPosition() {
        // Called from onDraw. While dragging, the finger alone positions the list.
        if (dragging) {
            stopScroll();
            return;
        }
        int index = lyricPosition.index;

        // Before the first timed line, the list sits settled and lastLyricIndex is set to 0.
        if (index == -1) {
            scrollOffset = lineHeight;
            lastLyricIndex = 0;
            stopScroll();
        } else {
            if (index != lastLyricIndex) {
                lastLyricIndex = index;
                // A new line resets the offset to 0 and animates it to lineHeight, so the rows
                // slide up by one.
                scrollOffset = 0;
                startScrollTo(0, lineHeight);
            }
        }
    }

    private void stopScroll() {
        if (!overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    @Override
    public void onTick(ViewScroller scroller) {
        syncLyricLine();
    }

    @Override
    public void computeScroll() {
        // Copies the animation progress into scrollOffset, clamped to lineHeight, and keeps asking
        // for frames until the OverScroller finishes.
        if (overScroller.computeScrollOffset()) {
            scrollOffset = overScroller.getCurrY();
            if (scrollOffset > lineHeight) {
                scrollOffset = lineHeight;
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * 注销监听并停止定时任务
     */
    public void release() {
        // Must be called when the view is discarded. After it, reload cannot restart ticking
        // because scrollHelper is null.
        EventBus.getInstance().detach(SentinelHolder.LYRIC_OBSERVER, this);
        EventBus.getInstance().detach(EventKeys.PLAYER_OBSERVER, musicListener);
        if (this.scrollHelper != null) {
            this.scrollHelper.stop();
        }
        this.scrollHelper = null;
    }

    public void reload() {
        // Marks the view ready and starts the ticks that drive syncLyricLine through onTick.
        ready = true;
        if (this.scrollHelper != null) {
            this.scrollHelper.start(50);
        }
        // Below this memory threshold, line-by-line drawing is forced and onLyricDownloadDone
        // stops changing the mode.
        if (DeviceInfo.totalMemory < 460800) {
            lowMemory = true;
            isLrc = true;
        }
        LyricLine lyricLine = LyricManager.getInstance().getLyrics();
        if (lyricLine != null) {
            if (!lowMemory) {
                isLrc = lyricLine.getType() == LyricsDefine.LyricsType.LRC ? true : false;
            }
        }
        // Snaps without a redraw of its own, because the invalidate below covers it.
        updateCurrentLine(false);
        invalidate();
    }

    /**
     * 设置歌词文字对齐方式
     * 
     * @param alignMode 对齐模式
     */
    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    /**
     * Empty. Only the end of a download changes drawing state, through onLyricDownloadDone.
     */
    @Override
    public void onLyricDownloadStatus(LyricsDefine.DownloadStatus status, String tipMsg) {

    }

    private void drawTimeLabels(Canvas canvas) {
        int width = super.getWidth();
        // Draws only during a drag: a guide line at lyricBaseY with the seek time as mm:ss at both
        // ends. Example: 125000 ms shows as 02:05.
        if (dragging) {
            timePaint.setTextAlign(Paint.Align.LEFT);
            float y1 = lyricBaseY;
            float startX = 0;
            float endX = width;
            timePaint.setAlpha(150);
            canvas.drawLine(startX, y1, endX, y1, timePaint);
            int second = seekTime / 1000 % 60;
            int minute = seekTime / 60000;
            timePaint.setAlpha(255);
            canvas.drawText(StringUtils.format("%02d:%02d", minute, second), startX, y1 - 5, timePaint);
            timePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(StringUtils.format("%02d:%02d", minute, second), endX, y1 - 5, timePaint);
        }
    }

    private void drawBackground(Canvas canvas) {

    }

    private void drawLineDecor(Canvas canvas, Rect lineRect) {

    }

    private final LyricTextLayout textLayout = new LyricTextLayout();
    private final Rect lineRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        int width = super.getWidth();
        int height = super.getHeight();

        // 绘制背景
        drawBackground(canvas);

        lyricPaint.setColor(lyricColor);
        lyricPaint.setAlpha(255);
        timePaint.setColor(currentColor);
        LyricsDefine.LyricsSearchStatus st = LyricManager.getInstance().getSearchStatus();
        // With no current track the slogan shows whatever the search status is.
        if (null == PlayerManager.getPlayer().getCurrentMusic()) {
            st = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
        }
        Paint.Align align = lyricPaint.getTextAlign();
        int x = 0;
        if (Paint.Align.CENTER == align) {
            x = width / 2;
        }

        float textSize = lyricPaint.getTextSize();
        if (st == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            // 搜索中
            canvas.drawText("正在搜索歌词...", x, lyricBaseY - textSize, lyricPaint);

        } else if (st == LyricsDefine.LyricsSearchStatus.INITIALIZATION
                || st == LyricsDefine.LyricsSearchStatus.FAIL || st == LyricsDefine.LyricsSearchStatus.CANCEL) {
            // 没有歌词
            canvas.drawText(getResources().getString(R.string.play_slogan), x, lyricBaseY
                    - textSize, lyricPaint);

        } else {
            LyricLine lyricLine = LyricManager.getInstance().getLyrics();

            if (lyricLine == null) {
                return;
            } else {
                List<String> lineList = lyricLine.getLines();

                if (lineList == null || lineList.isEmpty()) {
                    // 没有歌词
                    canvas.drawText(getResources().getString(R.string.play_slogan), x, lyricBaseY
                            - textSize, lyricPaint);
                    return;
                }

                // Plain-text lyrics have no timing, so only the first entry is drawn, and it does
                // not scroll.
                if (lyricLine.getType() == LyricsDefine.LyricsType.TXT) {
                    // 绘制一整行文本歌词
                    if (lineList.isEmpty() || lineList.get(0) == null
                            || lineList.get(0).length() == 0) {
                        canvas.drawText(getResources().getString(R.string.play_slogan), x,
                                lyricBaseY - textSize, lyricPaint);
                    } else {
                        canvas.drawText(lineList.get(0), x, lyricBaseY - textSize, lyricPaint);
                    }
                    return;
                }

                // 滚动歌词
                int lightIndex;
                // During a drag, rows follow the finger and the highlight follows seekTime instead
                // of the player.
                if (dragging) {
                    lineRect.set(0, (int) (scrollBaseY + dragDistance), width,
                            (int) (scrollBaseY + dragDistance + lineHeight));
                    lyricLine.findPosition(seekTime, lyricPosition);
                    lightIndex = lyricPosition.index;
                } else {
                    // Adds PlayController.getDefaultMode() to the position, the same way
                    // syncLyricLine and updateCurrentLine do, so the three agree on the index.
                    lyricLine.findPosition(PlayerManager.getPlayer().getCurrentPos()
                            + PlayController.getInstance().getDefaultMode(), lyricPosition);
                    lightIndex = lyricPosition.index;
                    if (scrollBaseY != -1) {
                        scrollBaseY = -1;
                    }
                    // 更新滚动的位置
                    updateScrollPosition();
                    int scrollY = lyricBaseY - lightIndex * lineHeight - scrollOffset;
                    lineRect.set(0, scrollY, width, scrollY + lineHeight);
                }
                highlightIndex = lightIndex;

                // 逐行绘制歌词
                int count = -1;

                // Rows fully above the view are skipped but still advance lineRect. The loop stops
                // once a row starts more than one lineHeight below the bottom, so one partly
                // hidden row is still drawn.
                for (String s : lineList) {
                    count++;
                    if (lineRect.bottom < 0) {
                        lineRect.offset(0, lineHeight);
                        continue;
                    }
                    if (lineRect.top - lineHeight > height) {
                        break;
                    }

                    drawLineDecor(canvas, lineRect);

                    int drawStartPosX = lineRect.left;
                    if (align == Paint.Align.CENTER) {
                        drawStartPosX = (lineRect.left + lineRect.right) / 2;
                    }

                    if (count == lightIndex) {
                        // 根据基线来判断当前是否可放大和缩小
                        boolean scale = !dragging && scaleCurrentLine;
                        lyricPaint.setColor(highlightColor);
                        if (scale) {
                            lyricPaint.setTextSize(lyricTextSize);
                            // percent is the row top's distance from lyricBaseY in lineHeights,
                            // capped at 1. It is 0 when a scroll begins and 1 when settled. With
                            // sizes 30 and 40 and percent 0.5, the text is drawn at 35, so the
                            // factor is about 1.167.
                            float percent = Math.abs(lyricBaseY - lineRect.top) * 1.0f / lineHeight;
                            percent = percent > 1 ? 1 : percent;
                            float scaleFactor =
                                    ((curLyricTextSize - lyricTextSize) * percent
                                            + lyricTextSize)
                                            / lyricTextSize;

                            canvas.save();
                            float pivotX = 0;
                            float pivotY = lineRect.centerY();
                            // 歌词居中 缩放中心设为高亮行中心
                            if (align == Paint.Align.CENTER) {
                                pivotX = width / 2f;
                            } else if (align == Paint.Align.RIGHT) {
                                pivotX = width;
                            }
                            canvas.scale(scaleFactor, scaleFactor, pivotX, pivotY);
                        } else {
                            // Without scaling, the highlighted line is drawn straight at the
                            // larger size.
                            lyricPaint.setTextSize(curLyricTextSize);
                        }

                        // 计算出高亮行中心基线
                        textLayout.setLineBounds(lineRect);
                        textLayout.setPaint(lyricPaint);
                        textLayout.computeBaseline();

                        // 当前是否歌词逐字高亮(true:LRC；false:KRC)以及内存是否过低
                        if (isLrc) {
                            canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                        } else {
                            // Two clipped passes split the line at the sung percent. Example with
                            // left alignment: a 300 px wide text at 40 percent puts the boundary
                            // at left + 120. With centring, the text start (left + right - width)
                            // / 2 is added first.
                            lastPercent = lyricPosition.percent;
                            canvas.save();
                            lyricPaint.getTextBounds(s, 0, s.length(), clipRect);
                            int hbw =
                                    clipRect.width() * lyricPosition.percent / 100 + lineRect.left;
                            if (align == Paint.Align.CENTER) {
                                hbw =
                                        (lineRect.right + lineRect.left - clipRect.width()) / 2
                                                + clipRect.width() * lyricPosition.percent / 100;
                            }
                            // The clip reaches one lineHeight above and below the row so that
                            // scaled glyphs are not cut vertically.
                            clipRect.set(lineRect.left, lineRect.top - lineHeight, hbw, lineRect.top
                                    + lineHeight);
                            canvas.clipRect(clipRect);
                            canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                            canvas.restore();

                            // The part after the boundary uses the normal colour. The highlight
                            // colour set above is not reset until the next row.
                            lyricPaint.setColor(lyricColor);
                            canvas.save();
                            clipRect.set(hbw, lineRect.top - lineHeight, lineRect.right, lineRect.top
                                    + lineHeight);
                            canvas.clipRect(clipRect);
                            canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                            canvas.restore();
                        }

                        if (scale) {
                            // 恢复画布
                            canvas.restore();
                        }
                    } else {
                        lyricPaint.setColor(lyricColor);
                        lyricPaint.setTextSize(lyricTextSize);
                        // 计算出中心基线
                        textLayout.setLineBounds(lineRect);
                        textLayout.setPaint(lyricPaint);
                        textLayout.computeBaseline();

                        if (scaleCurrentLine && !dragging) {
                            // The line just left behind shrinks back. Its top starts at lyricBaseY
                            // - lineHeight, where percent is 0 and it has the full current size,
                            // and it reaches lyricTextSize after one row of travel.
                            if (lightIndex - 1 == count) {
                                float percent =
                                        Math.abs(lyricBaseY - lineHeight - lineRect.top) * 1.0f
                                                / lineHeight;
                                percent = percent > 1 ? 1 : percent;
                                float scaleFactor =
                                        (curLyricTextSize - (curLyricTextSize - lyricTextSize)
                                                * percent)
                                                / lyricTextSize;

                                canvas.save();
                                float pivotX = 0;
                                float pivotY = lineRect.centerY();
                                if (align == Paint.Align.CENTER) {
                                    pivotX = width / 2f;
                                } else if (align == Paint.Align.RIGHT) {
                                    pivotX = width;
                                }
                                canvas.scale(scaleFactor, scaleFactor, pivotX, pivotY);
                                canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                                canvas.restore();
                            } else {
                                canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                            }

                        } else {
                            canvas.drawText(s, drawStartPosX, textLayout.baseline, lyricPaint);
                        }
                    }
                    // Moves the rectangle down one row for the next line.
                    lineRect.offset(0, lineHeight);
                }

                // Drawn last so the drag guide sits above the lyrics.
                drawTimeLabels(canvas);
            }
        }
    }

    /**
     * Percent recorded by syncLyricLine and onDraw. A change forces a redraw so the in-line
     * highlight moves.
     */
    private int lastPercent = 0;
    private final Rect clipRect = new Rect();

    boolean dirty = false;

    /**
     * A successful download sets the drawing mode from the new lyric's type, unless low memory has
     * forced whole-line drawing.
     */
    @Override
    public void onLyricDownloadDone(LyricsDefine.DownloadStatus status, LyricLine oldLyric,
            LyricLine newLyric, boolean isSearchNewLyric) {
        if (lowMemory) {
            return;
        }
        if (status == LyricsDefine.DownloadStatus.SUCCESS && newLyric != null) {
            isLrc = newLyric.getType() == LyricsDefine.LyricsType.LRC ? true : false;
            invalidate();
        }
    }

    /**
     * 歌词基线区域
     */
    static class LyricTextLayout {
        Rect lineBounds = null;
        Paint paint = null;
        /**
         * -1 means no usable baseline: either no paint or an empty rectangle.
         */
        float baseline = -1;

        /**
         * Centres the text on the row. Example: top 160, height 80, ascent -28 and descent 8 give
         * 160 + 40 + 10 = 210.
         */
        public void computeBaseline() {
            if (null == paint) {
                baseline = -1;
                return;
            }
            if (lineBounds.isEmpty()) {
                baseline = -1;
                return;
            } else {
                // 计算出中心基线
                baseline =
                        lineBounds.top + (lineBounds.height() / 2f
                                - (paint.descent() + paint.ascent()) / 2f);
            }
        }

        /**
         * 设置歌词行区域框
         * 
         * @param r
         */
        public void setLineBounds(Rect r) {
            // Keeps the reference itself, so later changes to the Rect are seen by the next
            // computeBaseline.
            this.lineBounds = r;
        }

        /**
         * 设置歌词画笔
         * 
         * @param p 歌词画笔
         */
        public void setPaint(Paint p) {
            this.paint = p;
        }
    }

    /**
     * The paints take these colours at the next onDraw, which sets lyricPaint and timePaint from
     * them. highlightColor is applied per row.
     */
    public void applyTheme(boolean isNight) {
        lyricColor =
                SkinManager.getInstance().getColor(
                        isNight ? R.color.white_40 : R.color.black_40);
        highlightColor =
                SkinManager.getInstance().getColor(
                        isNight ? R.color.white_default : R.color.black_default);
        currentColor =
                SkinManager.getInstance().getColor(
                        isNight ? R.color.white_default : R.color.black_default);
        invalidate();
    }

    /**
     * 更新当前歌词行
     */
    public void syncLyricLine() {
        // Order matters: plain-text lyrics always redraw, a drag suppresses updates, and a status
        // change redraws once before any position work.
        if (!ready) {
            return;
        }

        LyricLine lyricLine = LyricManager.getInstance().getLyrics();
        if (lyricLine != null && lyricLine.getType() == LyricsDefine.LyricsType.TXT) {
            invalidate();
            return;
        }

        if (dragging) {
            return;
        }

        if (searchStatus != LyricManager.getInstance().getSearchStatus()) {
            searchStatus = LyricManager.getInstance().getSearchStatus();
            invalidate();
            return;
        }

        if (searchStatus == LyricsDefine.LyricsSearchStatus.SUCCESS) {
            if (lyricLine == null) {
                return;
            }
            // A failed lookup still redraws, so the list never stays frozen on stale content.
            if (!lyricLine.findPosition(PlayerManager.getPlayer().getCurrentPos()
                    + PlayController.getInstance().getDefaultMode(), lyricPosition)) {
                invalidate();
                return;
            }

            // Redraws only when the line, the settle state or the sung percent changed, which
            // keeps per-tick cost low.
            if (lyricPosition.index != highlightIndex || scrollOffset != lineHeight
                    || lyricPosition.percent != lastPercent) {
                lastPercent = lyricPosition.percent;
                // 重绘界面
                highlightIndex = lyricPosition.index;
                invalidate();
            }
        }
    }
}
