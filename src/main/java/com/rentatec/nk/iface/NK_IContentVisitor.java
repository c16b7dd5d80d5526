package com.rentatec.nk.iface;

/** Visits the elements of a content tree; implemented by the application, not by the kernel. */
public interface NK_IContentVisitor {
    public abstract boolean visit(NK_ITextElement element);

    public abstract boolean visit(NK_IContainer element);

    public abstract boolean visit(NK_ITable element);

    public abstract boolean visit(NK_IImageElement element);
}
