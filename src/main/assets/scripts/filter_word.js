<style>.filter-word{color:#FF6F00;border-bottom:1px dashed #FF6F00;}</style>
<script type="text/javascript">
/* Inserted into the article's head. getFilterWord keeps the words of the chosen levels (a comma list),
   filterLevel marks them in the text, clearWord removes the marks. */
var filterWords = [];
function clearWord() {
    var marks = document.querySelectorAll('span.filter-word');
    for (var i = 0; i < marks.length; i++) {
        marks[i].parentNode.replaceChild(document.createTextNode(marks[i].textContent), marks[i]);
    }
    if (document.body) document.body.normalize();
}
function getFilterWord(data) {
    filterWords = data ? data.split(',') : [];
}
function filterLevel(data) {
    clearWord();
    getFilterWord(data);
    if (!filterWords.length || !document.body) return;
    var escaped = filterWords.map(function (w) { return w.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'); });
    var pattern = new RegExp('\\b(' + escaped.join('|') + ')\\b', 'i');
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    nodes.forEach(function (node) {
        var tag = node.parentNode.nodeName;
        if (tag == 'SCRIPT' || tag == 'STYLE' || !pattern.test(node.data)) return;
        var parts = node.data.split(new RegExp('\\b(' + escaped.join('|') + ')\\b', 'gi'));
        var fragment = document.createDocumentFragment();
        for (var i = 0; i < parts.length; i++) {
            if (i % 2 == 0) {
                fragment.appendChild(document.createTextNode(parts[i]));
            } else {
                var mark = document.createElement('span');
                mark.className = 'filter-word';
                mark.textContent = parts[i];
                fragment.appendChild(mark);
            }
        }
        node.parentNode.replaceChild(fragment, node);
    });
}
</script>
