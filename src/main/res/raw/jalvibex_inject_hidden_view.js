/*
 * Reports where the page's hidden elements are (password fields, and the elements the page marks
 * with the attribute data-jalvibex-hidden or the class jalvibex-hidden) to the library's
 * JavaScript interface JalvibexJsListener.onHiddenViewsChanged, as a JSON array of
 * {type, rect: {left, right, top, bottom}} in CSS pixels of the visible part of the page, each
 * time they change; window.jalvibex.updateCurrentHiddenViews() reports them again. The library
 * joins the lines of this file with spaces and drops those that start with two slashes: every
 * statement ends with a semicolon, and there are no line comments.
 */
(function () {
    var listener = window.JalvibexJsListener;
    var selector = 'input[type=password], [data-jalvibex-hidden], .jalvibex-hidden';
    var last = null;
    function hiddenRects() {
        var rects = [];
        var elements = document.querySelectorAll(selector);
        for (var i = 0; i < elements.length; i++) {
            var box = elements[i].getBoundingClientRect();
            if (box.width > 0 && box.height > 0) {
                rects.push({type: 'hidden', rect: {left: Math.floor(box.left), right: Math.ceil(box.right),
                    top: Math.floor(box.top), bottom: Math.ceil(box.bottom)}});
            }
        }
        return rects;
    }
    function update() {
        var rects = JSON.stringify(hiddenRects());
        if (listener && rects !== last) {
            last = rects;
            listener.onHiddenViewsChanged(rects);
        }
    }
    window.jalvibex = window.jalvibex || {};
    window.jalvibex.updateCurrentHiddenViews = function () {
        last = null;
        update();
    };
    window.addEventListener('scroll', update, true);
    window.addEventListener('resize', update);
    if (window.MutationObserver) {
        new MutationObserver(update).observe(document.documentElement, {childList: true, subtree: true, attributes: true});
    }
    update();
})();
