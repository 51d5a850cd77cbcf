// Comment form of the content pages (ContentDetailFragment, Entry.getUserCommentsRendered): the
// submit button posts the comment to its data-url, for the item of its data-content, with the
// user's credentials (u, p, set by the page), and the page then shows the comment.
document.addEventListener('DOMContentLoaded', function () {
    var button = document.getElementById('submit');
    if (!button) return;
    button.addEventListener('click', function (event) {
        event.preventDefault();
        var input = document.getElementById('comment_input');
        var text = input.value;
        if (!text.trim()) return;
        var request = new XMLHttpRequest();
        request.open('POST', button.getAttribute('data-url'));
        request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        request.setRequestHeader('Authorization', 'Basic ' + btoa(unescape(encodeURIComponent(u + ':' + p))));
        request.onload = function () {
            if (request.status != 200 || !JSON.parse(request.responseText).success) return;
            input.value = '';
            showComment(text);
        };
        request.send('id=' + encodeURIComponent(button.getAttribute('data-content'))
                + '&comments=' + encodeURIComponent(text));
    });
});

// Adds the comment at the end of the page's comment list, made when there is none yet.
function showComment(text) {
    var list = document.querySelector('#comments .commentlist');
    if (!list) {
        var box = document.createElement('div');
        box.id = 'comments';
        box.className = 'alpha gray-fade-box';
        list = document.createElement('ul');
        list.className = 'commentlist';
        box.appendChild(list);
        document.body.firstElementChild.appendChild(box);
    }
    var item = document.createElement('li');
    item.className = 'clearfix';
    item.innerHTML = '<div><div class="comment-meta"><strong></strong><span></span></div>'
            + '<div class="comment-text"><p></p></div></div>';
    item.querySelector('strong').textContent = u;
    item.querySelector('span').textContent = new Date().toLocaleString();
    item.querySelector('p').textContent = text;
    list.appendChild(item);
}
