package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the support library's MediaRouteButton: a small view drawn in code (an outline
 * that is filled while a device plays). It follows the MediaRouter stand-in: it is enabled only
 * while some device is present, and a click offers the devices to pick from, or, while one is
 * playing, to stop casting to it.
 */
public class MediaRouteButton extends View {

    private final MediaRouter mRouter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh();
        }
    };

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRouter = MediaRouter.getInstance(context);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setClickable(true);
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRouter.addCallback(mCallback);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRouter.removeCallback(mCallback);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        setEnabled(!mRouter.getRoutes().isEmpty());
        invalidate();
    }

    /**
     * The support library opens its own route chooser or controller dialog fragments here; this
     * stub instead shows a plain AlertDialog that lists route names, or one with a Stop casting
     * button.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (!isEnabled()) {
            return false;
        }
        final MediaRouter.RouteInfo selected = mRouter.getSelectedRoute();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (selected != null) {
            builder.setTitle(selected.getName())
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRouter.unselect();
                        }
                    });
        } else {
            final List<MediaRouter.RouteInfo> routes = mRouter.getRoutes();
            String[] names = new String[routes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = routes.get(i).getName();
            }
            builder.setTitle("Cast to").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mRouter.selectRoute(routes.get(which));
                }
            });
        }
        builder.show();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        mPaint.setAlpha(isEnabled() ? 255 : 96);
        mPaint.setStyle(mRouter.getSelectedRoute() != null ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(w * 0.25f, h * 0.3f, w * 0.75f, h * 0.7f, mPaint);
    }
}
