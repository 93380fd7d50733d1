function getLocationHash(tag) {
    window.location.hash = tag;
}
function jp_removeAllHighlights() {
    var spans = document.getElementsByClassName("jp_highlight");
    while (spans.length > 0) {
        var span = spans[0];
        var parent = span.parentNode;
        parent.replaceChild(document.createTextNode(span.textContent), span);
        parent.normalize();
    }
}
function jp_highlightAllOccurencesOfString(text) {
    jp_removeAllHighlights();
    var count = 0;
    var needle = text.toLowerCase();
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) {
        nodes.push(walker.currentNode);
    }
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var index = node.nodeValue.toLowerCase().indexOf(needle);
        while (needle.length > 0 && index >= 0) {
            var match = node.splitText(index);
            node = match.splitText(needle.length);
            var span = document.createElement("span");
            span.className = "jp_highlight";
            span.style.backgroundColor = "yellow";
            match.parentNode.replaceChild(span, match);
            span.appendChild(match);
            count++;
            index = node.nodeValue.toLowerCase().indexOf(needle);
        }
    }
    if (window.jdoe) {
        jdoe.setSearchCount(count);
    }
}
