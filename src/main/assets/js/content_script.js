// Comment form of the content pages (ContentDetailFragment, Entry.getUserCommentsRendered): the
// submit button posts the comment through the app (Android.postComment, ContentBridge), for the
// item of its data-content, to the comment type that ends its data-url ("content" or "entry"); the
// app adds the user's credentials, and the page then shows the comment under the user's name (u).
document.addEventListener('DOMContentLoaded', function () {
    var button = document.getElementById('submit');
    if (!button) return;
    button.addEventListener('click', function (event) {
        event.preventDefault();
        var input = document.getElementById('comment_input');
        var text = input.value;
        if (!text.trim()) return;
        var url = button.getAttribute('data-url');
        if (!Android.postComment(url.substring(url.lastIndexOf('/') + 1), button.getAttribute('data-content'), text)) return;
        input.value = '';
        showComment(text);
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
