/* Tap a word in the page: it is marked and readBrowserApi.showTranslate gets the word, its sentence and its box as
   fractions of the view. A tap beside any word calls readBrowserApi.hideTranslate. Injected as a javascript: URL, so
   it holds no line comments. */
(function () {
    if (window.catchWord) return;
    var api = window.readBrowserApi;
    var marked = null;
    var letter = /[A-Za-z'\-]/;
    function hideResult() {
        if (marked && marked.parentNode) {
            var parent = marked.parentNode;
            parent.replaceChild(document.createTextNode(marked.textContent), marked);
            parent.normalize();
        }
        marked = null;
    }
    function wordAt(x, y) {
        var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
        if (!range || range.startContainer.nodeType != 3) return null;
        var node = range.startContainer, text = node.data, start = range.startOffset, end = start;
        while (start > 0 && letter.test(text.charAt(start - 1))) start--;
        while (end < text.length && letter.test(text.charAt(end))) end++;
        return start < end ? {node: node, start: start, end: end} : null;
    }
    function sentenceOf(text, word) {
        var parts = text.match(/[^.!?]+[.!?]*/g) || [text];
        for (var i = 0; i < parts.length; i++) {
            if (parts[i].indexOf(word) >= 0) return parts[i].replace(/\s+/g, ' ').trim();
        }
        return word;
    }
    document.addEventListener('click', function (event) {
        hideResult();
        var found = wordAt(event.clientX, event.clientY);
        if (!found) {
            api.hideTranslate();
            return;
        }
        var range = document.createRange();
        range.setStart(found.node, found.start);
        range.setEnd(found.node, found.end);
        var word = range.toString();
        var sentence = sentenceOf(found.node.parentNode.textContent, word);
        marked = document.createElement('span');
        marked.style.background = '#FFCC80';
        range.surroundContents(marked);
        var box = marked.getBoundingClientRect(), w = window.innerWidth, h = window.innerHeight;
        api.showTranslate(word, sentence, String(box.left / w), String(box.top / h), String(box.right / w), String(box.bottom / h));
    }, false);
    window.catchWord = {hideResult: hideResult};
})();
