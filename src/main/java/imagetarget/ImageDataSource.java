package imagetarget;

import com.bumptech.glide.request.transition.Transition;

/** How a loaded image comes in: the transition (e.g. a fade) that the loader would play with it. */
public interface ImageDataSource<R> extends Transition<R> {
}
